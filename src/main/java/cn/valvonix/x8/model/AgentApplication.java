/*
 * Application-wide helpers for status bar notices, plus the factory for this app's database.
 * Default and error notices skip a message equal to the last one shown. Error notices also skip
 * any message already in errorList until clearErrorList runs. Alarm notices share a counter with
 * cancelAlarmNotice.
 */
package cn.valvonix.x8.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.solletix.comm.AppApplication;
import cn.com.ixtator.skyeyesbase.comm.Database;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.valvonix.x8.AlarmHistoryInfoActivity;
import cn.valvonix.x8.MainMenuActivity;
import cn.valvonix.x8.R;
import cn.valvonix.x8.comm.C;

import java.util.ArrayList;

public class AgentApplication extends IxtatorBaseApp
{
	private static final String TAG = "AgentApplication";

	/**
	 * Last message shown by showDefaultNotice or showErrorNotice, used to drop an immediate
	 * repeat.
	 */
	private static String message = "";
	/**
	 * Number of alarm notices posted so far. It also serves as each alarm's PendingIntent request
	 * code, so every alarm gets a distinct intent.
	 */
	private static int count = 0;
	private static ArrayList<String> errorList = new ArrayList<String>();

	public static void showNotification(int id,int notificationIcon,String tickerText, String title, String msg){
		AppApplication.showNotification(id, notificationIcon, tickerText, title, msg,
				MainMenuActivity.class);
	}
	
	public static void showNotification(int id,int notificationIcon,String tickerText, String title){
		showNotification(id, notificationIcon,tickerText, title, tickerText);
	}
	
	public static void showDefaultNotice(String meg) {
		showDefaultNotice(R.drawable.video_play_normal_icon, meg);
	}

	public static void showDefaultNotice(int imgId, String meg) {
		if (!message.equals(meg)) {
			message = meg;
			AppApplication.showNotification(R.drawable.ver1__icon,
					imgId, meg, "\u5885\u5b89\u5c45", meg, MainMenuActivity.class);
		}
	}

	public static void cancelAlarmNotice(int noticeid) {
		// Cancels ids from noticeid to noticeid+count-1. For example, base 100 with count 3
		// cancels 100, 101 and 102.
		for (int i = 0; i < count; i++) {
			cancelNotification(noticeid + i);
		}
	}

	/**
	 * 报警广播提醒
	 */
	public static void showAlarmNotice(int noticeid, int imgId,
			String tickerText, String title, String content) {
		NotificationManager notificationManager = (NotificationManager) getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(imgId, tickerText,
				System.currentTimeMillis());

		Intent intent;
		intent = new Intent();
		intent.setClass(getAppContext(), AlarmHistoryInfoActivity.class);
		intent.putExtra(INTENT.ID.toString(), noticeid);
		intent.putExtra(INTENT.OBJ.toString(), content);

		PendingIntent contentIntent = PendingIntent.getActivity(getAppContext(),
				count, intent, 0);

		Log.d(TAG, content);

		// The fourth field of the record picks the sound. A match with the literal plays the
		// bundled raw sound with FLAG_INSISTENT, which repeats until the notice is cancelled or
		// opened. Any other value uses the default sound.
		String[] rs = C.splitRecord(content);
		if ("报警".equals(rs[3])) {
			notification.sound = Uri.parse("android.resource://"
					+ getAppContext().getPackageName() + "/"
					+ R.raw.notify_sound);
			notification.flags |= Notification.FLAG_INSISTENT;
		} else {
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		notification.setLatestEventInfo(getAppContext(), title, tickerText,
				contentIntent);

		notificationManager.notify(noticeid, notification);
		// Incremented after posting, so the next alarm gets a new request code and
		// cancelAlarmNotice reaches one more id.
		count++;
	}

	public static void showErrorNotice(int imgId, String meg) {
		if (!message.equals(meg) && !errorList.contains(meg)) {
			message = meg;
			AppApplication.showNotification(R.drawable.ver1__icon,
					imgId, meg, "\u5885\u5b89\u5c45", meg, MainMenuActivity.class);
			// Kept until clearErrorList runs, so the same error stays suppressed even after other
			// messages have been shown.
			errorList.add(meg);
		}
	}

	public static void clearErrorList() {
		errorList.clear();
	}
	
	public static Database createDatabase()
	{
		return new cn.valvonix.x8.comm.Database();
	}

}
