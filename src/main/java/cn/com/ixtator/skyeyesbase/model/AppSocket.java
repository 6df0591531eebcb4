/*
 * Wraps one client from IxtatorBaseApp.createSocketClient for request/reply exchanges: each call
 * logs in, composes and writes a command, and reads the reply bytes. A positive byte 7 marks an
 * error reply, whose text is shown in a Toast. request keeps the ';'-split reply in resultObj and
 * reports the outcome as a REQUST value; requestHistoryAlarmList returns the id list and closes
 * the connection.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;

public class AppSocket {
	private ASocketApp socket = null;
	public Object resultObj;
	private static final String TAG = "AppSocket";

	public AppSocket() {
		this.socket = IxtatorBaseApp.createSocketClient();
	}

	public Object getResultObj() {
		return this.resultObj;
	}

	/**
	 * Returns the request itself on success, cmdLogin with "登录失败" appended to error on failed
	 * login, and cmdSysError for a null reply, error reply or exception; it shows Toasts directly,
	 * so the calling thread needs a Looper, and it leaves the socket open.
	 */
	public ASocketApp.REQUST request(ASocketApp.REQUST request, Object[] params, StringBuffer error) {
		try {
			if (this.socket.login()) {
				this.socket.composeCommand(request, params, error);
				this.socket.writeOutput();
				byte[] rs = this.socket.getResultByte();
				if (rs == null) {
					return ASocketApp.REQUST.cmdSysError;
				} else {
					if (rs[7] > 0) {
						Toast.makeText(IxtatorBaseApp.getAppContext(),
								this.socket.getStringInfo(rs), Toast.LENGTH_LONG)
								.show();
						return ASocketApp.REQUST.cmdSysError;
					}
				}
				String rsItem = this.socket.getStringInfo(rs);
				// resultObj becomes a String[] of the reply fields, read back through
				// getResultObj.
				this.resultObj = rsItem.split(";");
			} else {
				error.append("登录失败");
				return ASocketApp.REQUST.cmdLogin;
			}
		} catch (Exception e) {
			Toast.makeText(IxtatorBaseApp.getAppContext(), "请求超时，请检查网络状态和别墅机运行情况",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return ASocketApp.REQUST.cmdSysError;
		}

		return request;
	}

	/**
	 * Sends 0xff, start, end and type; returns null on failed login, null or error reply, or
	 * exception, and closes the socket on each path, so one instance serves one history query.
	 */
	public String[] requestHistoryAlarmList(String sTime, String eTime, int type) {
		String[] alarmIds = null;
		Log.d(TAG, "sTime=" + sTime + "eTime=" + eTime);
		try {
			if (this.socket.login()) {
				this.socket.composeCommand(ASocketApp.REQUST.cmdHistoryAlarmList,
						new Object[] { 0xff, sTime, eTime, type });
				this.socket.writeOutput();
				byte[] rs = this.socket.getResultByte();
				if (rs != null) {
					if (rs[7] > 0) {
						toast(this.socket.getStringInfo(rs));
					} else {
						String rsItem = this.socket.getStringInfo(rs);
						alarmIds = splitIdList(rsItem);
						closeConnetcion();
						return alarmIds;
					}
				}
			}
		} catch (Exception e) {
			toast("请求超时，请检查网络状态和别墅机运行情况");
			e.printStackTrace();
		}
		closeConnetcion();
		return null;
	}

	/**
	 * The ids of a history list reply, ';'-separated; an empty reply holds none and gives null.
	 */
	public static String[] splitIdList(String reply) {
		return reply.length() == 0 ? null : reply.split(";");
	}

	/** requestHistoryAlarmList runs on a worker thread, so its notes are shown on the UI thread */
	private static void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(IxtatorBaseApp.getAppContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Leaves the socket field null, so later requests on this instance fail.
	 */
	public void closeConnetcion() {
		this.socket.closeSocket();
		this.socket = null;
	}

}
