/*
 * Runs a login exchange against a socket server through RequstThread. Each reply reaches the
 * handler, which sends the next request: login, then user info, then set duty. The socket is
 * closed after the set-duty reply, after an unrecognised reply, or after an exception.
 */
package cn.com.ixtator.skyeyesbase.test;

import android.os.Message;
import android.test.AndroidTestCase;
import android.util.Log;

import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.RequstThread;
import cn.com.ixtator.skyeyesbase.model.SockectClient;

public class CommandTest extends AndroidTestCase {

	private static final String tag = "CommandTest";
	private SockectClient client;
	private RequstThread reqObj;

	public void testCommand() {
		client = new SockectClient("192.168.1.213", 4015, 5000);
		reqObj = new RequstThread(new RequstThread.IProcessControl() {
			@Override
			public void handler(Message msg) {
				Log.d(tag, "REQUIT==" + ASocketApp.REQUST.valueOf(msg.what));
				try {
					switch (ASocketApp.REQUST.valueOf(msg.what)) {
					case cmdLogin:
						reqObj.requst(ASocketApp.REQUST.cmdUserInfo, new Object[0]);
						return;
					case cmdUserInfo:
						reqObj.requst(ASocketApp.REQUST.cmdSetDuty, new Object[] { "1" });
						return;
					case cmdSetDuty:
						reqObj.closeSocket();
						return;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the default case and the catch block reach this line, since each matched
				// case returns first.
				reqObj.closeSocket();
			}
		}, client);
		// This starts the chain, and the handler sends every later request as replies arrive.
		reqObj.requst(ASocketApp.REQUST.cmdLogin, new Object[] { "demo_user", "PASSWORD_PLACEHOLDER" });
	}
}
