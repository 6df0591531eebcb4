/*
 * Confirms an alarm: the alarm id, mark and note are stored by send, sent as cmdComfirmAlarm once
 * the login reply arrives, and that reply goes to the callback.
 */
package cn.com.ixtator.skyeyesbase.process;

import android.app.Activity;
import android.os.Message;

import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;

public class OperateConfirmAlarm extends Operate {

	public OperateConfirmAlarm(Activity activity, IOperateResult oresult) {
		super(activity, oresult);
	}
	
	public void send(ASocketApp client, String alarmid, int mark) {
		// The note defaults to an empty string.
		send(client, alarmid, mark, "");
	}

	public void send(ASocketApp client, String alarmid,
			int mark, String bz) {
		send(client,new Object[] { alarmid, mark, bz} );
	}

	
	@Override
	public void handler(Message msg) {
		try {
			switch (REQUST.valueOf(msg.what)) {
			case cmdError:
				// Its constructor closes the socket, and the catch below shows the text as a
				// toast.
				throw new OperateException("网络连接失败，请稍后重试");
			case cmdLogin:
				getReqObj().requst(REQUST.cmdComfirmAlarm, new Object[]{getArgs(0), getArgs(1), getArgs(2)});
				break;
			case cmdComfirmAlarm:
				// The socket is closed before the callback runs.
				getReqObj().closeSocket();
				getOptResultObj().toResult(this, REQUST.valueOf(msg.what), msg.obj);
				break;
			}
		} catch (OperateException ex) {
			showMessage(ex.getMessage());
		}
	}

}
