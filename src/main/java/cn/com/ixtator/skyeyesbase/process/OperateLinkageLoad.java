/*
 * Loads a device's IO channels for linkage by chaining requests. A successful login triggers a
 * registration info request, which gives the channel count. Each channel is then requested one at
 * a time, and each reply is parsed into a BinList row. The socket is closed and the list is handed
 * to the result callback once the last reply arrives, or at once when there are no channels.
 * Errors finish the activity and close the socket.
 */
package cn.com.ixtator.skyeyesbase.process;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import cn.solletix.object.BinList;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;

import java.util.Arrays;

/**
 * 
 * @explain 联动数据加载
 * 
 */
public class OperateLinkageLoad extends Operate {
	private static final String tag = "OperateLinkageLoad";
	/**
	 * Index of the next channel to request; it is post-incremented as it is sent, so it runs one
	 * ahead of the replies.
	 */
	private int ioCount = 0;
	private int ioMaxCount = 0;
	private BinList list = new BinList();

	public OperateLinkageLoad(Activity activity, IOperateResult oresult) {
		super(activity, oresult);
	}

	@Override
	public void handler(Message msg) {
		Log.d(tag, "return cmd=" + REQUST.valueOf(msg.what).toString());
		try {
			switch (REQUST.valueOf(msg.what)) {
			case cmdError:
				throw new OperateException((String) msg.obj);
			case cmdLogin:
				// A successful login starts the chain with the registration info request.
				getReqObj().requst(REQUST.cmdEquitRegInfo, new Object[] {},
						true, false);
				break;
			case cmdEquitRegInfo:
				Log.d(tag, "cmdEquitRegInfo=" + Arrays.toString((byte[]) msg.obj));
				// byte 43 of the registration info holds the number of IO channels
				 ioMaxCount = ((byte[]) msg.obj)[43];
				// The count is a signed byte, so values above 127 read as negative and take the
				// empty-list branch.
				if (ioMaxCount > 0) {
					getReqObj().requst(REQUST.cmdGetEquitIO,
							new Object[] { ioCount++ }, true, false);
				} else {
					getReqObj().closeSocket();
					getOptResultObj().toResult(this,
							REQUST.valueOf(msg.what), list);
				}
				break;
			case cmdGetEquitIO:
				// Each reply answers the request sent with the pre-increment value. With
				// ioMaxCount 3, replies fill rows 0, 1 and 2, and after the third one ioCount is
				// 3, so the list is delivered.
				parseIO(ioCount -1, (byte[]) msg.obj);
				if (ioCount < ioMaxCount) {
					getReqObj().requst(REQUST.cmdGetEquitIO,
							new Object[] { ioCount++ }, true, false);
				} else {
					getReqObj().closeSocket();
					getOptResultObj().toResult(this,
							REQUST.valueOf(msg.what), list);
				}
				break;

			default:
				break;
			}
		} catch (OperateException e) {
			// The activity is finished and the socket closed before the error text is shown.
			try {
				getActivity().finish();
				getReqObj().closeSocket();
			} catch (OperateException e1) {
				e1.printStackTrace();
			}
			showMessage(e.getMessage());
		} catch (Exception e) {
			try {
				getActivity().finish();
				getReqObj().closeSocket();
			} catch (OperateException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private void parseIO(int io,byte[] data) {
		// Reply layout is state byte, operate flag byte, then the name; data shorter than two
		// bytes makes the size negative and throws.
		byte[] nameByte = new byte[data.length - 2];
		System.arraycopy(data, 2, nameByte, 0, data.length - 2);
		list.put(io, "id",io);
		list.put(io, "state",data[0]);
		list.put(io, "isOperate",data[1]);
		list.put(io, "name",new String(nameByte).trim());
	}
}
