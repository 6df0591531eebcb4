/*
 * Abstract base for equipment services: it schedules a given service class to be started every 5
 * seconds through AlarmManager, and it forwards static requests to the service of the current
 * Equipment. start records the first caller activity and sets the repeating alarm; stop cancels
 * the alarm, stops the service, clears all equipment and forgets the activity so start can run
 * again. The static helpers return cmdError, false or "" when there is no current equipment.
 * revError and revAlarm are the Equipment.IEquitment callbacks for error and alarm replies.
 */
package cn.com.ixtator.skyeyesbase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.comm.Database;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.Equipment;
import cn.com.ixtator.skyeyescommand.CommandObject;

public abstract class DefaultService extends Service implements Equipment.IEquitment {
	private final static String tag = "DefaultService";

	private static Activity activity;

	private static Intent serviceIntent;

	private static AlarmManager manager;
	private static PendingIntent pendingIntent;

	public static void start(Activity caller, Class service) {
		// Only the first call after startup or after stop has an effect; later calls, even with
		// another service class, are ignored.
		if (activity == null) {
			activity = caller;
			serviceIntent = new Intent(caller, service);

			if (manager == null) {
				manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			}
			if (pendingIntent == null) {
				pendingIntent = PendingIntent.getService(activity, 0, serviceIntent, 0);
			}
			// A trigger time of 0 is already past, so the first start fires at once and then every
			// 5000 ms.
			manager.setRepeating(AlarmManager.RTC_WAKEUP, 0, 5000, pendingIntent);
		}
	}

	public static void stop() {
		if (activity != null) {
			// Cancel comes first so the alarm does not start the service again right after it is
			// stopped.
			manager.cancel(pendingIntent);
			activity.stopService(serviceIntent);
			stopService();
			activity = null;
		}
	}

	protected static FileUtils fileUtils;

	protected static Database db;

	@Override
	public void onCreate() {
		super.onCreate();
		// fileUtils and db are static, so each new instance replaces the shared objects.
		load();
	}

	public void load() {
		fileUtils = new FileUtils(IxtatorBaseApp.getAppName());
		db = new Database();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void revError(CommandObject rsObj, Equipment obj) {
		try {
			// The error text is the reply data decoded with the default charset; the client is
			// stopped before the notice and the result are sent.
			String error = new String(rsObj.getData());
			obj.getService().stopClient();
			obj.getService().showErrorNotice(error);
			obj.getService().sendResult(Equipment.DATATYPE.ERROR, error);
			System.out.println("revError:" + error);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void revAlarm(CommandObject rsObj, Equipment obj) {
		obj.revAlarm(rsObj);
	}

	public static ASocketApp.REQUST sendData(ASocketApp.REQUST req, Object[] params,
			StringBuffer error) {
		return sendData(req, req.cmd(), params, error);
	}

	public static ASocketApp.REQUST sendData(ASocketApp.REQUST req, int secID, Object[] params,
			StringBuffer error) {
		// With no current equipment, nothing is sent, the request name is appended to error and
		// cmdError is returned.
		if (Equipment.getCurrentEquit() == null) {
			error.append(req.toString() + "发送异常");
			return ASocketApp.REQUST.cmdError;
		}
		return Equipment.getCurrentEquit().getService()
				.sendData(req, secID, params, error);
	}

	public static boolean isCurrentEquitOnLine() {
		if (Equipment.getCurrentEquit() != null) {
			return Equipment.getCurrentEquit().getService().getOnLined();
		} else {
			return false;
		}
	}

	public static boolean isOnLine(String id) {
		return Equipment.isOnline(id);
	}

	public static void stopService() {
		Equipment.clearEquits();
	}

	public static void startService() {
		Equipment.reload();
	}

	public static String getCurrentEquitChannelName() {
		if (Equipment.getCurrentEquit() != null) {
			return Equipment.getCurrentEquit().getChannelNameStr();
		} else {
			return "";
		}
	}

}
