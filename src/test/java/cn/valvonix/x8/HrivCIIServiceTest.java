/*
 * Runs HrivCIIService against a DeviceServer listening on port 4015 with account admin/123456. The
 * server is started before each test, and the service and device are stopped after it. Tests save
 * the account with C.saveSerialFile and start the service, either from the intent of the alarm the
 * menu schedules or directly. They then poll with await until the notification ticker, the online
 * flag or the device's counters (connections, acks, pushes) reach the expected state. The
 * notification checked is always the one whose id is R.drawable.ver1__icon.
 * HrivCIISocketChannelClient is also tested on its own, through a subclass that counts the bytes
 * and end signals its callback receives.
 */
package cn.valvonix.x8;

import static cn.com.ixtator.skyeyesbase.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cn.com.ixtator.skyeyesbase.DefaultService;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.Equipment;
import cn.solletix.utils.FileUtils;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.Database;
import cn.valvonix.x8.comm.HrivCIISocketChannelClient;
import cn.valvonix.x8.model.AgentApplication;
import device.DeviceServer;

/**
 * 后台服务 HrivCIIService 对设备替身：登录、在线与状态通知、状态推送、报警推送、密码错误。
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HrivCIIServiceTest {
	private DeviceServer dev;

	@Before
	public void setUp() throws Exception {
		// Port 4015 is the address the service connects to, with the same admin/123456 account
		// that the tests save.
		dev = new DeviceServer(4015, "admin", "123456");
		dev.start();
	}

	@After
	public void tearDown() {
		// Both DefaultService stops run before the device stops, so no service from this test is
		// still connected when the next test starts its own device.
		DefaultService.stop();
		DefaultService.stopService();
		dev.stop();
	}

	/** 服务最近一条通知（账号为设备号，通知号为 ver1__icon + 0） */
	private static Notification notice() {
		// Notifications are looked up by id, and the service posts its notification under the
		// icon's resource id.
		return shadowOf((NotificationManager) AgentApplication.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.drawable.ver1__icon);
	}

	private static boolean noticeIs(String text) {
		// notice() is called twice, and the null check comes first, so tickerText is only read
		// when a notification exists.
		return notice() != null && text.equals(notice().tickerText.toString());
	}

	private static void saveAccount(String pwd) {
		// The service reads the account from these serialized keys when it logs in.
		C.saveSerialFile("UserName", "admin");
		C.saveSerialFile("UserPwd", pwd);
	}

	/** 不经菜单，按闹钟的方式建起服务 */
	private static void startService() {
		// create() and then startCommand with flags 0 and startId 1, which is what the alarm's
		// PendingIntent would cause.
		Robolectric.buildService(HrivCIIService.class).create().startCommand(0, 1);
	}

	@Test
	public void menuStartsServiceThatLogsInAndLogsInAnewOnSettings() throws Exception {
		saveAccount("123456");
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		ScheduledAlarm alarm = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The menu schedules a repeating alarm every 5000 ms, and its PendingIntent targets
		// HrivCIIService.
		assertEquals(5000, alarm.interval);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(HrivCIIService.class.getName(), intent.getComponent().getClassName());
		// The service is started with the alarm's own intent, so any extras it carries reach
		// onStartCommand.
		Robolectric.buildService(HrivCIIService.class, intent).create().startCommand(0, 1);

		// After login, the first status notice reports the device's arm state.
		assertTrue(await(() -> noticeIs("【当前状态】手动布防")));
		assertTrue(HrivCIIService.isCurrentEquitOnLine());
		// C.videoCount and the ';'-joined channel names are filled from the device's login reply.
		assertEquals(4, C.videoCount);
		assertEquals("前门;后院;[KEEP];[N]车库", HrivCIIService.getCurrentEquitChannelName());
		assertEquals(1, dev.longConnections());

		// 设置里换了密码：保存后以新密码重新登录
		dev.password = "654321";
		// The menu's settings cell is found through its tag, which is its label.
		menu.getWindow().getDecorView().findViewWithTag("设  置").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.userPwdEdit)).setText("654321");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Saving takes the service offline at once. await then waits for a new login with the new
		// password, again over a single long connection.
		assertFalse(HrivCIIService.isCurrentEquitOnLine());
		assertTrue(await(() -> HrivCIIService.isCurrentEquitOnLine() && dev.longConnections() == 1));
	}

	@Test
	public void sendWithoutADeviceAndNoticesKeepTheirContent() throws Exception {
		// 服务停后（没有当前设备）发送：报错而不崩溃
		HrivCIIService.stopService();
		// sendData writes its error text into the buffer and returns cmdError instead of throwing
		// when there is no current device.
		StringBuffer error = new StringBuffer();
		assertEquals(REQUST.cmdError, HrivCIIService.sendData(REQUST.cmdHeart, new Object[] { 0 }, error));
		assertEquals("cmdHeart发送异常", error.toString());

		// 先后两条通知：各自带自己的内容
		AgentApplication.showNotification(1, R.drawable.ver1__icon, "甲", "设备", "内容1", MainMenuActivity.class);
		// Two notifications with different ids. Each content intent must keep its own content
		// under INTENT.OBJ, so the second post must not overwrite the first one's extra.
		AgentApplication.showNotification(2, R.drawable.ver1__icon, "乙", "设备", "内容2", MainMenuActivity.class);
		NotificationManager nm = (NotificationManager) AgentApplication.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id = 1; id <= 2; id++)
			assertEquals("内容" + id, shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent()
					.getStringExtra(IxtatorBaseApp.INTENT.OBJ.toString()));
	}

	@Test
	public void wrongPasswordPostsErrorAndDropsConnection() throws Exception {
		// A password that does not match the device's 123456.
		saveAccount("000000");
		startService();
		assertTrue(await(() -> noticeIs("用户名或密码错误")));
		// The login error uses the ver1_lx_icon icon, and the service is left offline.
		assertEquals(R.drawable.ver1_lx_icon, notice().icon);
		assertFalse(HrivCIIService.isCurrentEquitOnLine());
		// The service closes its socket, so the device counts no open connections.
		assertTrue(await(() -> dev.connections() == 0));
	}

	@Test
	public void pushedStateAndAlarmAreNoticed() throws Exception {
		saveAccount("123456");
		startService();
		assertTrue(await(() -> noticeIs("【当前状态】手动布防")));

		// Pushing arm state 3 changes both the ticker and the icon.
		dev.setArmState(3);
		assertTrue(await(() -> noticeIs("【当前状态】临时撤防")));
		assertEquals(R.drawable.ver1_cf_icon, notice().icon);

		DeviceServer.Record r = dev.pushAlarm(1, 0);
		// The secID of the last push is what the client must acknowledge.
		int secID = dev.pushes.get(dev.pushes.size() - 1).secID;
		// Everything after this line is checked without await, because the service acknowledges
		// only after the notice, the picture and the record are done.
		assertTrue(await(() -> dev.acks.contains(secID)));
		// 报警已回执时通知、图片、记录均已完成
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.time));
		// The ticker time is the record's time, formatted in the local time zone.
		assertTrue(noticeIs("报警信息【" + time + "】"));
		// The saved thumbnail, named for 72 × 72, has exactly the byte length the device sent.
		assertEquals(r.thumb.length, new FileUtils(AgentApplication.getAppName())
				.getFileSize(C.getAlarmImageName(r.id, 72, 72)));
		// Exactly one t_alarm row whose adata starts with the record id followed by ';'.
		assertEquals(1, new Database().query("select adata from t_alarm where adata like ?",
				new String[] { r.id + ";%" }).size());

		// 点通知：报警详情读到报警内容并撤下通知
		Intent open = shadowOf(notice().contentIntent).getSavedIntent();
		// The notification opens AlarmHistoryInfoActivity with the alarm content, whose second
		// field is 0 here.
		assertEquals(AlarmHistoryInfoActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra(IxtatorBaseApp.INTENT.OBJ.toString()).startsWith(r.id + ";0;"));
		Activity info = Robolectric.buildActivity(AlarmHistoryInfoActivity.class, open).setup().get();
		assertFalse(info.isFinishing());
		// Opening the details cancels the notification.
		assertNull(notice());
	}

	/** 长连接客户端：登录前的两次写同用一个连接；设备断开时 -1 只交回调一次；关闭时放掉选择器 */
	@Test
	public void channelClientKeepsOneConnectionAndEndsOnceWhenTheDeviceCloses() throws Exception {
		saveAccount("123456");
		AtomicInteger bytes = new AtomicInteger(), ends = new AtomicInteger();
		// This local subclass can read the inherited selector field. Its callback counts an end
		// whenever len is below zero, and otherwise adds len to the byte total.
		class Client extends HrivCIISocketChannelClient {
			Client() {
				super((buf, len) -> {
					if (len < 0)
						ends.incrementAndGet();
					else
						bytes.addAndGet(len);
				});
			}

			boolean selectorOpen() {
				return selector.isOpen();
			}
		}
		Client client = new Client();
		// Two logins in a row, before any reply has arrived.
		client.login();
		client.login();
		// 两个登录回复各 18 + 37 字节
		assertTrue(await(() -> bytes.get() == 2 * 55));
		// Both logins went over one connection at the device.
		assertEquals(1, dev.connections());
		dev.stop();
		assertTrue(await(() -> ends.get() > 0));
		// Waits a further 200 ms so that any second -1 would have arrived before the count is
		// checked again.
		Thread.sleep(200);
		assertEquals(1, ends.get());
		client.closeSocket();
		// closeSocket must also close the selector, not only the channel.
		assertFalse(client.selectorOpen());
	}

	/** 设备断开连接：服务随即离线，之后的发送报未连接 */
	@Test
	public void deviceClosingTakesTheServiceOffline() throws Exception {
		saveAccount("123456");
		startService();
		assertTrue(await(() -> HrivCIIService.isCurrentEquitOnLine()));
		dev.stop();
		assertTrue(await(() -> !HrivCIIService.isCurrentEquitOnLine()));
		StringBuffer error = new StringBuffer();
		HrivCIIService.sendData(REQUST.cmdGetActive, new Object[0], error);
		// The error arrives from another thread, so the test polls until the buffer is non-empty.
		assertTrue(await(() -> error.length() > 0));
		// The message is the command name, then "=>", then the reason.
		assertEquals("cmdGetActive=>未连接", error.toString());
	}

	/** 心跳间歇中重启（如保存设置）：新起的服务登录上线 */
	@Test
	public void restartBetweenHeartbeatsLogsInAnew() throws Exception {
		saveAccount("123456");
		startService();
		assertTrue(await(() -> HrivCIIService.isCurrentEquitOnLine()));
		// 服务第二轮（约 26 秒时）起发心跳，每次后睡 25 秒
		Thread.sleep(27000);
		// The 27 s sleep lands this restart inside the 25 s pause that follows the first
		// heartbeat.
		Equipment.reStart();
		assertTrue(await(() -> HrivCIIService.isCurrentEquitOnLine()));
	}
}
