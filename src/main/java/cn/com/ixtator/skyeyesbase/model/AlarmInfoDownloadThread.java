/*
 * Fetches one historical alarm record from the server and hands it to a UI Handler. run asks the
 * IThreadSocket callback for a fresh client on each attempt, sends the history-alarm request, and
 * decodes the reply with AlarmObject.initByCommandObject2. It then passes the result to
 * sendMessage. sendMessage writes any image under the app's SD path and posts the time, the image
 * as a Drawable and the alarm's text form. AsyncDownLoader queues these objects and calls run on
 * its worker thread.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyescommand.CommandObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class AlarmInfoDownloadThread implements Runnable {
	private static final String tag = "AlarmInfoDownloadThread";
	protected Handler handler;
	private ASocketApp client;
	private FileUtils fileUtils;
	private IThreadSocket threadSocket;
	private String id;
	/**
	 * Zero width and height, as the three-argument constructor passes, are still sent in the
	 * request string, e.g. id "A1" gives "A1,0,0".
	 */
	private int imgWidth = 0;
	private int imgHeight = 0;

	public Handler getHandler() {
		return handler;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public FileUtils getFileUtils() {
		return fileUtils;
	}

	public AlarmInfoDownloadThread(String id, Handler handler,
			IThreadSocket threadSocket) {
		this(id, handler, threadSocket, 0, 0);
	}

	public AlarmInfoDownloadThread(String id, Handler handler,
			IThreadSocket threadSocket, int imgWidth, int imgHeight) {
		Log.d(tag, "AlarmInfoDownloadThread=进入请求=" + id);
		this.id = id;
		this.handler = handler;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.fileUtils = new FileUtils(IxtatorBaseApp.getAppName());
		this.threadSocket = threadSocket;
	}

	public void run() {
		int count = 0;
		// retries up to 5 times, one second apart
		while (true) {
			try {
				Log.d(tag, count + "=进入请求=" + id);
				client = threadSocket.initLoginSocketClient();
				// A null client is turned into an exception so it takes the same close, count and
				// sleep path as a network failure; once count reaches 6 the loop ends without
				// posting anything.
				if (client != null && count <= 5) {
					Log.d(tag, String.format("%s,%d,%d", id, imgWidth, imgHeight));
					client.composeCommand(ASocketApp.REQUST.cmdHistoryAlarmInfo, new Object[] {
							String.format("%s,%d,%d", id, imgWidth, imgHeight), });

					client.writeOutput();
					byte[] alarmRs = client.getResultByte();
					// A null reply still closes and breaks, so it is not retried and no message is
					// posted.
					if (alarmRs != null) {
						CommandObject cmdObj = client
								.getCommandResultObject(alarmRs);
						AlarmObject aObj = AlarmObject
								.initByCommandObject2(cmdObj);
						sendMessage(aObj);
					}
					client.closeSocket();
					client = null;
					break;
				} else {
					throw new IllegalArgumentException("client==null||count>5");
				}
			} catch (Exception e) {
				Log.d(tag, e.toString());
				if (client != null) {
					client.closeSocket();
					client = null;
				}
				count++;
				if (count <= 5) {
					Log.d(tag, count + "请求失败=" + id);
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				} else {
					break;
				}
			}
		}
	}

	public void sendMessage(AlarmObject aObj) {
		Log.d(tag,
				fileUtils.getSDPATH()
						+ C.getAlarmImageName(id, imgWidth, imgHeight)
						+ " datalen=" + (aObj.getImageByte() == null ? 0 : aObj.getImageByte().length));
		String imageName = C.getAlarmImageName(id, imgWidth, imgHeight);
		// If the name resolves outside the SD directory, nothing is written and no message is
		// posted.
		if (!isInsideSDPath(imageName)) {
			Log.d(tag, "invalid alarm image name=" + imageName);
			return;
		}
		// help alarms (types 109 and 110) carry coordinates instead of an image
		if (aObj.getImageByte() != null)
			fileUtils.write2SDFromInput(
					imageName,
					new ByteArrayInputStream(aObj.getImageByte()));
		// The Drawable is read back from the path the image was written to, so without image bytes
		// it comes from any file already there or may be null; the handler gets what 0 with {time,
		// drawable, content}.
		Message msg = handler.obtainMessage(
				0,
				new Object[] {
						String.format("%s", aObj.getTime()),
						Drawable.createFromPath(fileUtils.getSDPATH()
								+ C.getAlarmImageName(id, imgWidth, imgHeight)),
						aObj.getContent() });
		handler.sendMessage(msg);
	}

	/**
	 * Canonical paths resolve ".." segments, and the target must lie strictly below the base:
	 * "../x.jpg" lands beside the base and gives false, as does a name that resolves to the base
	 * itself or any IOException.
	 */
	private boolean isInsideSDPath(String name) {
		try {
			File base = new File(fileUtils.getSDPATH()).getCanonicalFile();
			File target = new File(fileUtils.getSDPATH() + name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * run calls this again after every failed attempt and closes each client it returns.
	 */
	public interface IThreadSocket {
		public ASocketApp initLoginSocketClient();
	}
}
