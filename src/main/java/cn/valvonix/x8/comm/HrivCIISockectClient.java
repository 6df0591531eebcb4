/*
 * Socket client aimed at C.getHost on port 4015, with a timeout of 5 * 1000 by default or the
 * caller's value.
 */
package cn.valvonix.x8.comm;

import cn.com.ixtator.skyeyesbase.model.SockectClient;

public class HrivCIISockectClient extends SockectClient
{
	public HrivCIISockectClient()
	{
		timeOut = 5 * 1000;
		host = C.getHost();
		port = 4015;
	}
	
	public HrivCIISockectClient(int time)
	{
		this.timeOut = time;
		host = C.getHost();
		port = 4015;
	}
}
