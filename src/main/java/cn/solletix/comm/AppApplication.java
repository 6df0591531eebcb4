/*
 * Application base that stores itself in a static field on creation. Static helpers use it to
 * reach the context, resources, label, package info and notification service from anywhere. These
 * helpers need onCreate to have run first, since appContext is only set there. It also keeps a
 * list of activities registered with addActivity, which onTerminate finishes and then clears.
 */
package cn.solletix.comm;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;

/**
 * 应用基类：全局上下文、通知、Activity 集合
 */
public class AppApplication extends Application {
	private static final String TAG = "AppApplication";

	private static AppApplication appContext;

	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Resources getAppResources() {
		return appContext.getResources();
	}

	/**
	 * 应用名称，用作文件夹与数据库名
	 */
	public static String getAppName() {
		// Loads the application's display label through the package manager.
		return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
	}

	public static PackageInfo getPKG() {
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (Exception e) {
			Log.e(TAG, "getPKG", e);
			// Returns null when the package info can't be read, so callers must check before
			// reading fields.
			return null;
		}
	}

	public static void showNotification(int id, int icon, String tickerText,
			String title, String text, Class cls) {
		NotificationManager notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		Intent intent = new Intent(appContext, cls);
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0,
				intent, 0);
		notification.setLatestEventInfo(appContext, title, text, contentIntent);
		// Posting again with the same id replaces the earlier notification; cancelNotification
		// removes it by that id.
		notificationManager.notify(id, notification);
	}

	public static void cancelNotification(int id) {
		NotificationManager notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭全部 Activity
	 */
	@Override
	public void onTerminate() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing drops references to the finished activities, so a second call finishes nothing.
		activityList.clear();
	}

	/**
	 * @param isKill 同时结束进程
	 */
	public void onTerminate(boolean isKill) {
		// Activities are finished first, then the process is killed if asked.
		onTerminate();
		if (isKill)
			android.os.Process.killProcess(android.os.Process.myPid());
	}
}
