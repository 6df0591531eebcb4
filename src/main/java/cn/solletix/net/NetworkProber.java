/*
 * Static network helpers: whether the active network is Wi-Fi, the Wi-Fi IPv4 address as dotted
 * text, and a thread policy that allows network I/O on the calling thread.
 */
package cn.solletix.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.StrictMode;

/**
 * 网络状态
 */
public class NetworkProber {

	/**
	 * 当前活动网络是否为 WIFI
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * WIFI 的 IP，形如 a.b.c.d（WifiManager 给的 int 低位在前）
	 */
	public static String getWifiIp(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	/**
	 * 允许在主线程上访问网络（界面线程里直接读设备）
	 */
	public static void setEnable(Activity activity) {
		// The policy applies to the thread that calls this, normally the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
