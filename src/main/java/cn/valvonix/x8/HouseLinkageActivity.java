/*
 * Gives the inherited house linkage screen a new HrivCIISockectClient whenever it asks for a
 * client.
 */
package cn.valvonix.x8;

import cn.com.ixtator.skyeyesbase.model.SockectClient;
import cn.valvonix.x8.comm.HrivCIISockectClient;

public class HouseLinkageActivity extends
		cn.com.ixtator.skyeyesbase.HouseLinkageActivity {
	

	@Override
	protected SockectClient getClient() {
		return new HrivCIISockectClient();
	}
}
