/*
 * Runs alarm downloads one at a time on a single background thread. The first addQueue builds the
 * loader, whose constructor creates the shared queue and starts a thread that calls down forever.
 * down takes the next job and calls its run directly, so one job's retries delay every job behind
 * it.
 */
package cn.com.ixtator.skyeyesbase.model;

import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.comm.Database;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncDownLoader {
	private static BlockingQueue<AlarmInfoDownloadThread> downQueue;

	private static final String tag = "AsyncDownLoader";
	private static AsyncDownLoader loader = null;
	private Database db = new Database();
	FileUtils fileUtils = new FileUtils(IxtatorBaseApp.getAppName());

	private AsyncDownLoader() {
		super();
		if (downQueue == null) {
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

	public static void addQueue(AlarmInfoDownloadThread runnable) {
		if (loader == null) {
			loader = new AsyncDownLoader();
		}
		downQueue.add(runnable);
	}

	public static void down() {
		try {
			AlarmInfoDownloadThread single = downQueue.take();
			single.run();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Once the queue empties the thread sleeps 5 s, so a job added during that pause waits up
		// to 5 s to start.
		if (downQueue.size() == 0) {
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
