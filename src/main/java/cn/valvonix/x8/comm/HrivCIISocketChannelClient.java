/*
 * The callback constructor targets C.getHost on port 4015. The empty constructor keeps the host
 * and port the base sets.
 */
package cn.valvonix.x8.comm;

import cn.com.ixtator.skyeyesbase.model.SocketChannelClient;

public class HrivCIISocketChannelClient extends SocketChannelClient {


	public HrivCIISocketChannelClient()
	{
	}
	
	public HrivCIISocketChannelClient(Callback callback)
	{
		super(callback);
		host = C.getHost();
		port = 4015;
	}

}
