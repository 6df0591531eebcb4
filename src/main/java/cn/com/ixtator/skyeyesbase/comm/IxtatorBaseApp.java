/*
 * Extends the application class with static helpers for status, error and alarm notifications,
 * plus factories for socket clients and the database. Shared static fields tie the calls together:
 * message suppresses a repeat of the same default or error text, errorList blocks an error text
 * until clearErrorList runs, oldTime limits sound to once per five minutes, and count numbers
 * alarm notices so cancelAlarmNotice can cancel them by id. Every notification opens the given
 * activity with the id and content as extras keyed by the INTENT names.
 */
package cn.com.ixtator.skyeyesbase.comm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.solletix.comm.AppApplication;
import cn.com.ixtator.skyeyesbase.MainActivity;
import cn.com.ixtator.skyeyesbase.R;
import cn.com.ixtator.skyeyesbase.model.SockectClient;
import cn.com.ixtator.skyeyesbase.model.SocketChannelClient;

import java.util.ArrayList;

public class IxtatorBaseApp extends AppApplication {

	private static final String TAG = "AgentApplication";

	/**
	 * Last text shown by showDefaultNotice or showErrorNotice; an identical follow-up is skipped.
	 */
	private static String message = "";
	/**
	 * Incremented by each alarm notice and used both as its PendingIntent request code and as the
	 * number of ids cancelAlarmNotice clears.
	 */
	private static int count = 0;
	private static ArrayList<String> errorList = new ArrayList<String>();
	/**
	 * Five minutes, 300000 ms.
	 */
	private static long maxIntervalTime = 5*60*1000;//毫秒	
	/**
	 * Time of the last notification that played sound; 0 means the first one always sounds.
	 */
	private static long oldTime=0;
	
	public void onCreate() {
		super.onCreate();
	}

	

	public static void showNotification(int id, int icon, String message,
			String title, String content) {
		AppApplication.showNotification(id, icon, message, title, content,
				MainActivity.class);
	}

	public static void showNotification(int id, int icon, String message,
			String content) {
		// Passes content as the title and message as both the ticker text and the intent payload.
		IxtatorBaseApp.showNotification(id, icon, message, content, message);
	}

	public static void showDefaultNotice(String meg) {
		IxtatorBaseApp.showDefaultNotice(R.drawable.ic_launcher, meg);
	}

	public static void showDefaultNotice(int icon, String meg) {
		// Only a change of text is shown, so alternating two texts shows each again.
		if (!IxtatorBaseApp.message.equals(meg)) {		
			message = meg;
			AppApplication.showNotification(R.drawable.ic_launcher, icon,
					meg, getAppResources().getString(R.string.app_name), meg,
					MainActivity.class);
		}
	}
	
	public static   void cancelAlarmNotice(int id){
		// Cancels ids id through id + count - 1; for example after three alarm notices,
		// cancelAlarmNotice(100) cancels 100, 101 and 102.
		for (int i = 0; i < count; i++) {		
			AppApplication.cancelNotification(id + i);
		}		
	}
	
	public static void showAlarmNotice(int id, int icon, String message,
			String title, String content) {
	
	}


	public static void showNotification(int id, int icon, String message,
			String title, String content, Class cls) {
		long currentTime=System.currentTimeMillis();
		long tempTimeLen=currentTime-oldTime;
		NotificationManager notificationManager = (NotificationManager) getAppContext()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message,
				System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setClass(getAppContext(), cls);
		intent.putExtra(INTENT.ID.toString(), id);
		intent.putExtra(INTENT.OBJ.toString(), content);
		// Request code id with FLAG_UPDATE_CURRENT means a later notice with the same id replaces
		// the earlier extras.
		PendingIntent contentIntent = PendingIntent.getActivity(getAppContext(),
				id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// A notice within five minutes of the last sounded one only flashes lights; only sounded
		// notices reset the timer.
		if(tempTimeLen<maxIntervalTime){//间隔小于5分钟不响铃
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}else{
			notification.defaults = Notification.DEFAULT_SOUND;
			oldTime=currentTime;
		}
			
		notification.setLatestEventInfo(getAppContext(), title, message,
				contentIntent);
		notificationManager.notify(id, notification);

	}

	/**
	 * 显示网络警报
	 * 
	 * @param id
	 * @param icon
	 * @param message
	 * @param title
	 * @param content
	 * @param cls
	 */
	public static void showAlarmNotice(int id, int icon, String message,
			String title, String content, Class cls) {
		Notification notification = new Notification(icon, message,
				System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setClass(getAppContext(), cls);
		intent.putExtra(INTENT.ID.toString(), id);
		intent.putExtra(INTENT.OBJ.toString(), content);
		Log.d(TAG, content);
		// 报警类型使用自定义铃声并持续提醒
		if ("报警".equals(C.splitRecord(content)[3])) {
			notification.sound = Uri.parse("android.resource://"
					+ getAppContext().getPackageName() + "/" + R.raw.alarm);
			// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
			notification.flags |= Notification.FLAG_INSISTENT;
		} else {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		showAlarmNotice(id, message, title, intent, notification);
	}

	/**
	 * 
	 * @param id
	 * @param message
	 * @param title
	 * @param intent
	 * @param notification
	 */
	public static void showAlarmNotice(int id, String message, String title,
			Intent intent, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) getAppContext()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Using count as request code gives each alarm its own PendingIntent, so earlier alarms
		// keep their own content extras.
		PendingIntent contentIntent = PendingIntent.getActivity(getAppContext(),
				count, intent, 0);
		notification.setLatestEventInfo(getAppContext(), title, message,
				contentIntent);
		notificationManager.notify(id, notification);
		count++;
	}

	public static void showErrorNotice(int icon, String meg) {
		// A text already in errorList stays suppressed even after other messages, until
		// clearErrorList empties it.
		if (!IxtatorBaseApp.message.equals(meg)
				&& !errorList.contains(meg)) {
			message = meg;
			AppApplication.showNotification(R.drawable.ic_launcher, icon,
					meg, getAppResources().getString(R.string.app_name), meg,
					MainActivity.class);
			errorList.add(meg);
		}
	}

	public static void clearErrorList() {
		errorList.clear();
	}

	/**
	 * create SockectClient
	 * 
	 * @return
	 */
	public static SockectClient createSocketClient() {
		return new SockectClient();
	}
	
	/**
	 * create SocketChannelClient
	 * @param callback
	 * @return
	 */
	public static SocketChannelClient  createSocketChannelClient(SocketChannelClient.Callback callback){
		return new SocketChannelClient(callback);	
	}

	/**
	 * 创建数据库
	 * 
	 * @return
	 */
	public static Database createDatabase() {
		return new Database();
	}
		

	/**
	 * Names used via toString as the intent extra keys "ID" and "OBJ".
	 */
	public enum INTENT {
		ID, OBJ
	}
}
