/*
 * Extends the base comm class with host and port choice for this app. getHost keeps the saved host
 * only on net kind 1 (Wi-Fi) when it shares the Wi-Fi address prefix; otherwise it sets kind 2.
 * getPort reads that kind, so call getHost first.
 */
package cn.valvonix.x8.comm;

import android.util.Log;

import cn.solletix.net.NetworkProber;
import cn.valvonix.x8.HrivCIIService;
import cn.valvonix.x8.model.AgentApplication;

public final class C extends cn.com.ixtator.skyeyesbase.comm.C
{
	private static String tag = "C";
	//缓存文件夹名
	public static final String cachePath = AgentApplication.getAppName();
	
	public static int videoCount = 0;

	public static String getHost() {
		String wifiStrIp;
		if (getNetKind() == 1) {
			wifiStrIp = NetworkProber.getWifiIp(AgentApplication.getAppContext());
			Log.d(tag, "wifiIP=" + wifiStrIp);
			host = getSerializeValue("host");
			if (!"".equals(host)
					&& (host.contains(wifiStrIp.substring(0,wifiStrIp.lastIndexOf("."))) || wifiStrIp
					.contains("192.168.99.")))
			{
				Log.d(tag, "Hri n_host=" + host);
				return host;
			}
		}
		setNetKind(2);
		Log.d(tag, "Hri w_host=" + host);
		return host;
	}

	public static int getPort() {
		int rsInt = 8888;
		if (getNetKind() == 2)
			rsInt = 4015;
		return rsInt;
	}
	
	public static boolean isEquitmentOnLine()
	{
		return HrivCIIService.isCurrentEquitOnLine();
	}
}
