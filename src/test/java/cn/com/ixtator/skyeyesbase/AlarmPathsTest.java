/*
 * Robolectric tests that run the library's alarm paths against a DeviceServer. Each test starts
 * the device on C.getPort() before it runs and stops it afterwards. setUp saves a wrong password
 * through C.saveSerialFile, so the first login attempt in a test is refused, and tests switch to
 * the right password partway through. Results from background threads are awaited with
 * LooperWait.waitFor, which keeps the main looper running meanwhile. The paths covered are the
 * alarm list, the alarm service, alarm confirmation, a bare request with no device, row downloads
 * and the download queue.
 */
package cn.com.ixtator.skyeyesbase;

import static cn.com.ixtator.skyeyesbase.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.AlarmInfoDownloadThread;
import cn.com.ixtator.skyeyesbase.model.AlarmObject;
import cn.com.ixtator.skyeyesbase.model.AsyncDownLoader;
import cn.com.ixtator.skyeyesbase.model.AsyncHistroryInfoLoader;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.AppSocket;
import cn.com.ixtator.skyeyesbase.model.SockectClient;
import cn.com.ixtator.skyeyesbase.model.SocketChannelClient;
import cn.com.ixtator.skyeyesbase.process.OperateConfirmAlarm;
import device.DeviceServer;

/**
 * 库自己的路径：AlarmListActivity.loadData（经 AppSocket.requestHistoryAlarmList）与 OperateConfirmAlarm，
 * 对着端口 4012 上的设备替身
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPathsTest {
	/**
	 * A fresh device is built for each test; its records and confirmed lists are what the
	 * assertions compare against.
	 */
	private DeviceServer device;

	/** 调用方的报警列表：交给库一个已登录的连接 */
	public static class Alarms extends AlarmListActivity {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		/**
		 * Returns the client only when login() reports success, and null on refusal or any
		 * exception; the test expects a null client to leave idList null and show noText.
		 */
		@Override
		public ASocketApp initLoginSocketClient() {
			SockectClient client = new SockectClient();
			try {
				return client.login() ? client : null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		// The device accepts only admin/123456, so logins succeed only after a test saves that
		// password.
		device = new DeviceServer(C.getPort(), "admin", "123456");
		device.start();
		C.saveSerialFile("UserName", "admin");
		// A wrong password makes each test's first login attempt fail.
		C.saveSerialFile("UserPwd", "wrong");
	}

	@After
	public void tearDown() {
		device.stop();
	}

	/**
	 * Builds each of the first n rows through the adapter and returns false at the first row with
	 * empty R.id.first text or no drawable; callers poll it with waitFor until all rows are
	 * complete.
	 */
	private static boolean filled(Alarms a, int n) {
		for (int i = 0; i < n; i++) {
			View row = a.adapter.getView(i, null, a.listView);
			if (((TextView) row.findViewById(R.id.first)).getText().length() == 0
					|| ((ImageView) row.findViewById(R.id.imageView)).getDrawable() == null)
				return false;
		}
		return true;
	}

	@Test
	public void loadDataListsTheDeviceAlarmsOnceLoggedIn() throws Exception {
		// 登录失败：没有 id，显示“无报警记录”
		Alarms a = Robolectric.buildActivity(Alarms.class).setup().get();
		assertTrue(waitFor(() -> a.noText.getVisibility() == View.VISIBLE));
		assertEquals(null, a.idList);

		// From here on, logins with the saved credentials succeed.
		C.saveSerialFile("UserPwd", "123456");
		Alarms b = Robolectric.buildActivity(Alarms.class).setup().get();
		assertTrue(waitFor(() -> b.idList != null));
		assertEquals(4, b.idList.length);
		// The first id is the device's fourth and last record, so the list starts from the end of
		// device.records.
		assertEquals(device.records.get(3).id, b.idList[0]);
		assertEquals(View.GONE, b.noText.getVisibility());
		assertEquals(4, b.adapter.getCount());
		assertTrue(waitFor(() -> filled(b, 4)));
		// Each row's content string starts with the alarm id followed by ";0;".
		assertTrue(String.valueOf(((HashMap<?, ?>) b.adapter.getItem(0)).get("content")).startsWith(b.idList[0] + ";0;"));

		// 设备没有报警：同样没有 id，显示“无报警记录”
		device.records.clear();
		Alarms c = Robolectric.buildActivity(Alarms.class).setup().get();
		assertTrue(waitFor(() -> c.noText.getVisibility() == View.VISIBLE));
		assertEquals(null, c.idList);

		// 设备不回答：请求不占住界面（读超时 15 秒）
		device.stop();
		// A server socket on the same port that never answers; building the activity must still
		// return within 5 s, so the request cannot block setup.
		try (ServerSocket silent = new ServerSocket(C.getPort())) {
			long start = System.currentTimeMillis();
			Robolectric.buildActivity(Alarms.class).setup();
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	public void alarmServiceDropsAClientThatNeverCameOnline() throws Exception {
		// 已连上、登录未获回答：下一轮断开（再由下次启动重连），不再一直离线挂着
		SocketChannelClient silent = new SocketChannelClient();
		// Connects but never logs in, so the service starts with a client that never came online.
		silent.getConn();
		AlarmService.alarmClient = silent;
		try {
			Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
			assertTrue(waitFor(() -> AlarmService.alarmClient == null));
			assertFalse(AlarmService.getOnLined());
		} finally {
			// Stopping in finally clears the service's static client so it cannot leak into other
			// tests.
			AlarmService.stopAutoAlarm();
		}
	}

	@Test
	public void confirmAlarmReachesTheDeviceAndTheResult() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String id = device.records.get(0).id;
		REQUST[] result = new REQUST[1];
		// A one-element array lets the lambda hand back the REQUST passed to the callback.
		OperateConfirmAlarm confirm = new OperateConfirmAlarm(activity, (op, req, obj) -> result[0] = req);
		// 登录失败：提示，不确认
		confirm.send(new SockectClient(), id, 2, "已处理");
		assertTrue(waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(device.confirmed.isEmpty());

		C.saveSerialFile("UserPwd", "123456");
		// A fresh client each time, so this send logs in with the now correct password.
		confirm.send(new SockectClient(), id, 2, "已处理");
		assertTrue(waitFor(() -> result[0] != null));
		assertEquals(REQUST.cmdComfirmAlarm, result[0]);
		assertEquals(id, device.confirmed.get(0));
		// The device stored status 2, the value passed to send.
		assertEquals(2, device.findRecord(id).status);
	}

	@Test
	public void requestWithoutTheDeviceFails() {
		device.stop();
		// Nothing is listening on the port, so the request reports cmdSysError.
		assertEquals(REQUST.cmdSysError, new AppSocket().request(REQUST.cmdGetActive, new Object[0], new StringBuffer()));
	}

	@Test
	public void downloadedAlarmReachesItsRowWithOrWithoutPicture() throws Exception {
		List<Object[]> got = new ArrayList<Object[]>();
		// Runs on the main looper and collects each message's Object[] payload in arrival order.
		Handler row = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add((Object[]) m.obj);
			}
		};
		// 求助报警带坐标，没有图片
		new AlarmInfoDownloadThread("help1", row, null, 72, 72)
				.sendMessage(new AlarmObject().setId("help1").setType(109).setDescribe("紧急求援"));
		// 设备的 36 字节 id 以 0 补齐
		AlarmObject pic = new AlarmObject().setId("pic1" + new String(new char[32]));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG serves as the alarm picture.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		pic.setImageByte(png.toByteArray());
		new AlarmInfoDownloadThread("pic1", row, null, 72, 72).sendMessage(pic);
		// Delivers the messages posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
		// Index 1 holds the picture: null for the help alarm, non-null for the one with image
		// bytes. Index 2 holds the text, which here shows type 109 with coordinates 0.0 and 0.0.
		assertEquals(null, got.get(0)[1]);
		assertTrue(((String) got.get(0)[2]).contains(";109;0.0;0.0;紧急求援;"));
		assertNotNull(got.get(1)[1]);
	}

	@Test
	public void loadersTakeEveryDownloadInOneLoop() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		List<Integer> depths = new CopyOnWriteArrayList<Integer>();
		// A client that sends nothing and returns no result, so each download finishes at once
		// without a device.
		ASocketApp noReply = new SockectClient() {
			@Override
			public void writeOutput() {
			}

			@Override
			public byte[] getResultByte() {
				return null;
			}
		};
		// Every download blocks on the latch until released, then records the stack depth of the
		// thread that runs it.
		AlarmInfoDownloadThread.IThreadSocket held = () -> {
			try {
				go.await();
			} catch (InterruptedException e) {
			}
			depths.add(Thread.currentThread().getStackTrace().length);
			return noReply;
		};
		// 下载跟不上：一百多行在排队
		AsyncHistroryInfoLoader loader = new AsyncHistroryInfoLoader();
		// 102 rows go through the loader and 2 more straight into AsyncDownLoader, 104 downloads
		// in all.
		for (int i = 0; i < 102; i++)
			loader.loadHistoryInfo(held, "row" + i, null);
		AsyncDownLoader.addQueue(new AlarmInfoDownloadThread("row0", null, held));
		AsyncDownLoader.addQueue(new AlarmInfoDownloadThread("row1", null, held));
		// All queued downloads are released together.
		go.countDown();
		// Waits until each of the 104 downloads has recorded its depth; depths that grew with each
		// download would show one download nested inside the previous one.
		assertTrue(waitFor(() -> depths.size() == 104));
		// 每次下载的栈一样深
		assertEquals(1, new HashSet<Integer>(depths).size());
	}
}
