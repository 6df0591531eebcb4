/*
 * Loads one alarm's text and 72x72 image for a history list, either straight from the local
 * t_alarm table and image file or by queuing a download. The first loader built creates the shared
 * queue and starts a worker thread that calls down() forever, so queued AlarmInfoDownloadThread
 * objects run one at a time, in order, on that thread. Downloaded results come back through a
 * Handler to the caller's callback.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solletix.object.BinList;
import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.Database;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncHistroryInfoLoader  {
	private Database db;
	private final static String tag = "AsyncHistroryInfoLoader";
	/**
	 * Static, so every loader instance feeds the same queue and the same single worker thread.
	 */
	private static BlockingQueue<AlarmInfoDownloadThread> downQueue;
 	FileUtils fileUtils;
	

	public AsyncHistroryInfoLoader() {
		this.db = new Database();
		fileUtils = new FileUtils(IxtatorBaseApp.getAppName());
		if (downQueue == null) {
			// No capacity, so add() never refuses a download however many rows wait.
			downQueue = new LinkedBlockingQueue<AlarmInfoDownloadThread>();
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						down();
					}
				}
			}).start();
		}
	}

	public void loadHistoryInfo(AlarmInfoDownloadThread.IThreadSocket threadSocket, String aid,
			final IHistoryInfoCallBack callBack) {
		BinList list = db.query(
				"select adata from t_alarm where adata like ?",
				new String[] { aid + "%" });
		// The cached path needs both a row whose adata starts with aid and a non-empty image file;
		// if either is missing, the alarm is downloaded again.
		if (list.size() > 0 && fileUtils.getFileSize(C.getAlarmImageName(aid, 72, 72)) > 0) {
			Log.d(tag, "it is exist id=" + aid);
			String content = list.getValue(0, "adata").toString();
			Drawable img = Drawable.createFromPath(fileUtils.getSDPATH()+C.getAlarmImageName(aid, 72, 72));
			
			final String infos = C.getAlarmListItem(list.getValue(0, "adata").toString());
			callBack.loadInfo(infos, img,content);
		} else {
			// A Handler built with no Looper binds to the calling thread, so this method must run
			// on a thread with a Looper, and the callback then runs there; msg.obj is read as
			// {info string, Drawable, content}.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Object[] objs = (Object[]) msg.obj;
					callBack.loadInfo((String) objs[0], (Drawable) objs[1],(String)objs[2]);
				};
			};
			Log.d(tag, "id=" + aid);
			downQueue.add(new AlarmInfoDownloadThread(aid, handler,threadSocket,72,72));
		}
		
	}

	/**
	 * Takes one download, runs it inline on this worker thread, and sleeps 5 s when the queue is
	 * empty. The worker thread calls it in a loop, one pass per download.
	 */
	public static void down() {
		try {
			AlarmInfoDownloadThread thread = downQueue.take();
			thread.run();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After each download, if nothing else is waiting, the worker pauses 5 s before blocking
		// in take() again.
		if (downQueue.size() == 0) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
	}

}
