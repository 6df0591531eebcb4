/*
 * Runs one socket operation that logs in first and then sends its own request. send stores the
 * call arguments, creates a RequstDialogThread bound to the activity with this object as its
 * process control, and issues cmdLogin with the saved user name and password. Subclasses implement
 * handler, which gets each reply message, sends their own request once the login reply arrives,
 * then closes the socket and passes the reply to the IOperateResult callback. Failures become
 * OperateException, whose message or cause constructors close the socket, and subclasses show them
 * as a long toast on the UI thread. send must run before getReqObj or getArgs.
 */
package cn.com.ixtator.skyeyesbase.process;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.RequstDialogThread;
import cn.com.ixtator.skyeyesbase.model.RequstThread;

public abstract class Operate implements RequstThread.IProcessControl {

	/**
	 * Receives the finished operation, the request type of the reply and its payload.
	 */
	public interface IOperateResult {
		public void toResult(Operate operate, REQUST optState, Object obj);
	}

	private IOperateResult optResultObj;
	private RequstDialogThread requestObj;
	private Object[] args;
	private Activity activity;
	private Intent intent;

	public Operate(Activity activity) {
		this(activity, null, null);
	}

	public Operate(Activity activity, IOperateResult oresult) {
		this(activity, null, oresult);
	}

	public Operate(Activity activity, Intent intent, IOperateResult oresult) {
		this.activity = activity;
		this.intent = intent;
		this.optResultObj = oresult;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * 获取请求调用参数
	 */
	public Object getArgs(int index) throws OperateException {
		// An index past the end becomes an OperateException instead of an array error; with two
		// stored arguments, index 2 throws.
		if (index >= args.length) {
			throw new OperateException("超出参数大小");
		}
		return args[index];
	}

	/**
	 * 获取结果回调对象
	 */
	public IOperateResult getOptResultObj() throws OperateException {
		if (optResultObj == null) {
			throw new OperateException("没有返回类型");
		}
		return this.optResultObj;
	}

	public RequstDialogThread getReqObj() throws OperateException {
		if (requestObj == null) {
			throw new OperateException("操作对象不存在");
		}
		return this.requestObj;
	}

	public void send(ASocketApp client) {
		send(client, new Object[0]);
	}

	/**
	 * Each call replaces the stored arguments and the request thread; the subclass's own request
	 * is sent only from handler, after the cmdLogin reply.
	 */
	public void send(ASocketApp client, Object[] args) {
		this.args = args;
		requestObj = new RequstDialogThread(activity, this, client);
		// Both credentials default to an empty string when nothing is saved.
		requestObj.requst(REQUST.cmdLogin,
				new String[] { C.getSerializeValue("UserName", ""),
						C.getSerializeValue("UserPwd", "") });
	}

	public void showMessage(final String message) {
		// Posted to the UI thread because Toast needs the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public class OperateException extends Exception {
		private static final long serialVersionUID = 1L;

		public OperateException() {
		}

		/**
		 * Throwing with a message or cause closes the socket; the no-argument form leaves it open.
		 */
		public OperateException(String msg) {
			super(msg);
			requestObj.closeSocket();
		}

		public OperateException(String msg, Throwable ex) {
			super(msg, ex);
			requestObj.closeSocket();
		}

		public OperateException(Throwable ex) {
			super(ex);
			requestObj.closeSocket();
		}
	}
}
