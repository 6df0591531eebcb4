/*
 * Sets an equipment IO: send stores the io and flag values, they go out as cmdSetEquitIO once the
 * login reply arrives, and that reply reaches the callback after the socket closes.
 */
package cn.com.ixtator.skyeyesbase.process;

import android.app.Activity;
import android.os.Message;

import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;

public class OperateLinkage extends Operate {
	@SuppressWarnings("unused")
	private static final String tag = "OperateLinkage";

	public OperateLinkage(Activity activity, IOperateResult oresult) {
		super(activity, oresult);
	}

	public void send(ASocketApp client, int io, int flag) {
		send(client, new Object[] { io, flag });
	}

	@Override
	public void handler(Message msg) {
		try {
			switch (REQUST.valueOf(msg.what)) {
			case cmdError:
				// The error text is taken from the message payload, so that payload must be a
				// String.
				throw new OperateException((String) msg.obj);
			case cmdLogin: 
				getReqObj().requst(REQUST.cmdSetEquitIO,
						new Object[] { getArgs(0), getArgs(1) });
				break;
			case cmdSetEquitIO:
				getReqObj().closeSocket();
				getOptResultObj().toResult(this, REQUST.valueOf(msg.what),
						msg.obj);
				break;
			}
		} catch (OperateException ex) {
			// Any OperateException, including one from the getters, ends as a toast.
			showMessage(ex.getMessage());
		}
	}
}
