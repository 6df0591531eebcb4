/*
 * Covers the help screen, the menu's back key (hide or quit), QuitActivity, the online update
 * check and MaxPicActivity. Before each test the account is saved and an UpdateServer is started.
 * The JVM's https proxy is pointed at that server, and its keystore becomes the trust store, so
 * the https update check the menu makes on creation reaches it. Tests poll with await and idle the
 * main looper before they check dialogs, started intents, the alarm database, picture files,
 * notifications and scheduled alarms.
 */
package cn.valvonix.x8;

import static cn.com.ixtator.skyeyesbase.LooperWait.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solletix.utils.FileUtils;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.Database;
import cn.valvonix.x8.model.AgentApplication;
import device.DeviceServer;
import update.UpdateServer;

/**
 * 帮助、退出、在线升级（升级服务器替身经 https 代理）、大图
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreensTest {
	private UpdateServer updates;

	@Before
	public void setUp() throws Exception {
		C.saveSerialFile("UserName", "admin");
		C.saveSerialFile("UserPwd", "123456");
		// port() is read back below for the proxy setting.
		updates = new UpdateServer(0, 1); // 与清单的 versionCode 相同
		updates.start();
		// These are JVM-wide system properties, so they are set before any menu is built and makes
		// its update request.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + updates.port());
		System.setProperty("javax.net.ssl.trustStore", UpdateServer.keystore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", UpdateServer.PASSWORD);
	}

	@After
	public void tearDown() {
		updates.stop();
	}

	private static MainMenuActivity menu() {
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	private static View menuItem(Activity menu, String name) {
		return menu.getWindow().getDecorView().findViewWithTag(name);
	}

	private static AlarmManager alarms() {
		return (AlarmManager) AgentApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void helpFromTheMenuShowsThePictureUnderTheTitle() throws Exception {
		DeviceServer device = new DeviceServer(4015, "admin", "123456");
		device.start();
		try {
			MainMenuActivity m = menu();
			// 服务本由菜单设的定时器启动
			Robolectric.buildService(HrivCIIService.class).create().startCommand(0, 1);
			// The help test needs the device online first, so it waits for login before opening
			// help.
			assertTrue(await(HrivCIIService::isCurrentEquitOnLine));
			menuItem(m, "帮  助").performClick();
			Intent intent = shadowOf(m).getNextStartedActivity();
			assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			View head = help.findViewById(R.id.headpart), footer = help.findViewById(R.id.footerpart);
			LinearLayout content = help.findViewById(R.id.contentpart);
			// The content part's background is built from R.drawable.help.
			assertEquals(R.drawable.help, shadowOf(content.getBackground()).getCreatedFromResId());
			// The content part fills the space exactly between header and footer, with no gap and
			// no overlap.
			assertEquals(head.getBottom(), content.getTop());
			assertEquals(footer.getTop(), content.getBottom());
			assertEquals(View.VISIBLE, footer.getVisibility());
			// The footer's left button finishes the help screen.
			help.findViewById(R.id.footerleftBtn).performClick();
			assertTrue(help.isFinishing());
		} finally {
			device.stop();
		}
	}

	@Test
	public void backOnTheMenuHidesOrQuits() throws Exception {
		// 隐藏：回到桌面，服务照旧
		MainMenuActivity m = menu();
		// The back key opens a dialog, and its negative button is 隐藏 (hide).
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Hiding starts the home screen and finishes the menu, but the service alarm stays
		// scheduled.
		Intent home = shadowOf(m).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(m.isFinishing());
		assertTrue(shadowOf(alarms()).getNextScheduledAlarm() != null);

		// 退出：清报警记录、图片目录、通知，停服务，关所有界面
		m = menu();
		// A second open screen, used to check that quitting finishes every activity, not only the
		// menu.
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Seeds one alarm row, one picture file and one notification, so each cleanup step has
		// something to remove.
		new Database().execute("insert into t_alarm(adata) values(?)", new Object[] { "1;2;3;报警;5" });
		File pics = new File(new FileUtils(C.cachePath).getSDPATH());
		pics.mkdirs();
		Files.write(new File(pics, "a.jpg").toPath(), new byte[] { 1 });
		AgentApplication.showDefaultNotice("【当前状态】撤防");
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("隐藏", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Quitting ends by killing the process. The test waits for that, and the cleanup checks
		// follow it.
		assertTrue(await(() -> ShadowProcess.wasKilled(Process.myPid())));
		assertEquals(0, new Database().query("select * from t_alarm", null).size());
		assertFalse(pics.exists());
		assertEquals(0, shadowOf(nm).size());
		// The repeating service alarm has been cancelled.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertTrue(m.isFinishing());
		assertTrue(help.isFinishing());
	}

	@Test
	public void quitActivityAsksTheSame() throws Exception {
		new Database().execute("insert into t_alarm(adata) values(?)", new Object[] { "x" });
		Activity other = Robolectric.buildActivity(HelpActivity.class).setup().get();
		QuitActivity q = Robolectric.buildActivity(QuitActivity.class).setup().get();
		// QuitActivity shows the same confirm dialog as soon as it is created, and the positive
		// button quits.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> q.isFinishing() && other.isFinishing()));
		assertEquals(0, new Database().query("select * from t_alarm", null).size());
	}

	@Test
	public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
		// Server version 2 is above the app's 1, so the menu offers the update.
		updates.version = 2;
		MainMenuActivity m = menu();
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity does not remove the intent, so the same intent can still be
		// taken on the next line.
		assertTrue(await(() -> shadowOf(m).peekNextStartedActivity() != null));
		Intent install = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the installer intent's URI holds exactly the bytes the server sent.
		assertArrayEquals(updates.apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionOrNoServerShowsNothing() throws Exception {
		menu();
		// The wait lasts until the server has received the request for the update XML.
		assertTrue(await(() -> updates.requests.contains("/update/bss/phone/android/x8.xml")));
		// The extra 300 ms plus an idle give any reply-driven dialog time to appear before absence
		// is asserted.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		updates.stop();
		MainMenuActivity m = menu();
		// With no server, the failure is logged under the tag UpdateApp, and no dialog follows.
		assertTrue(await(() -> !ShadowLog.getLogsForTag("UpdateApp").isEmpty()));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 菜单照常：设置打开设置框
		menuItem(m, "设  置").performClick();
		// The menu still works, and the settings dialog title starts with "V".
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("V"));
	}

	@Test
	public void maxPicFillsTheScreenAndClosesOnDoubleTap() throws Exception {
		// The static field passes the picture to the activity before it is built.
		MaxPicActivity.bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		MaxPicActivity a = Robolectric.buildActivity(MaxPicActivity.class).setup().get();
		ImageView img = (ImageView) ((LinearLayout) ((ViewGroup) a.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		android.view.Display display = a.getWindowManager().getDefaultDisplay();
		// The shown bitmap is scaled to the display's width and height.
		assertEquals(display.getWidth(), shown.getWidth());
		assertEquals(display.getHeight(), shown.getHeight());

		long t = SystemClock.uptimeMillis();
		// Two ACTION_DOWN events 100 ms apart count as a double tap. The first alone leaves the
		// activity open.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(a.isFinishing());
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(a.isFinishing());

		// 没有图片（进程重建后）就关闭
		MaxPicActivity.bitmap = null;
		// With a null bitmap the activity finishes during setup.
		assertTrue(Robolectric.buildActivity(MaxPicActivity.class).setup().get().isFinishing());
	}
}
