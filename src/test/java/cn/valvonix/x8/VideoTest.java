/*
 * Drives the app's live-view, replay-list and alarm-clip screens under Robolectric against a
 * DeviceServer running in the same JVM on port 4015. Each test starts with a fresh device and the
 * alarm service logged in with the device's account, and ends by stopping both. The tests idle the
 * main looper, through waitFor or directly, before they check views, toasts, or the play requests
 * the device recorded in dev.plays. Probe answers Login with true, and its tests feed frames built
 * with DeviceServer.frame straight into inputBuffer. Probe also records what reaches the decoder.
 */
package cn.valvonix.x8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.valvonix.x8.comm.C;
import device.DeviceServer;

/**
 * 我看我家、录像回放和报警录像，对设备替身播放
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoTest {
	/**
	 * These equal DeviceServer's CMD_PLAY_RVS, CMD_PLAY_REPLAY and CMD_STOP_PLAY. They are matched
	 * against Push.command in dev.plays and used as the secID of fed play replies.
	 */
	private static final int PLAY_RVS = 2, PLAY_REPLAY = 3, STOP_PLAY = 4;
	/**
	 * Second-precision local time, shared by the screens' time texts and the alarm intent.
	 * Expected times are parsed from shown text, so milliseconds never enter a comparison.
	 */
	private static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * A new device for each test, started in setUp and stopped in tearDown. The tests read its
	 * plays, records and framesSent.
	 */
	private DeviceServer dev;

	/** 不连设备的直播画面：测试直接送入数据包，记下送给解码器的数据 */
	public static class Probe extends RVCSBtnActivity {
		/**
		 * Each array passed to sendStream, in order. The stream head taken from a play reply comes
		 * first.
		 */
		final List<byte[]> streams = new ArrayList<byte[]>();
		/**
		 * Counts the first play after setPlayLayout and one more for each channel move. A move
		 * refused at either end adds nothing.
		 */
		int plays = 0;

		@Override
		public boolean Login() {
			return true;
		}

		@Override
		public void play() {
			plays++;
			super.play();
		}

		@Override
		public void sendStream(byte[] data) {
			streams.add(data);
			super.sendStream(data);
		}

		boolean ready() {
			// Tests wait on this after setPlayLayout, before they feed frames or touch the view.
			return rsObj != null;
		}

		View button(boolean right) {
			return right ? imgRightBtn : imgLeftBtn;
		}

		/** 黑点的序号 */
		int blackDot() {
			// Finds the dot by the resource its drawable was created from, read through the
			// Robolectric shadow. After setPlayLayout("1") it returns 1.
			for (int i = 0; i < guidList.size(); i++)
				if (shadowOf(guidList.get(i).getDrawable()).getCreatedFromResId() == R.drawable.guide_dot_black)
					return i;
			return -1;
		}

		void feed(int command, int state, int secID, byte[] data) {
			// A whole wire frame with login ID 1, handed to inputBuffer as if it had been read
			// from the socket, so the screen's own parsing of header, state and secID runs.
			byte[] f = DeviceServer.frame(1, command, state, secID, data);
			inputBuffer(ByteBuffer.wrap(f), f.length);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Name and password must match the values saved below, or the device answers the service's
		// login with an error.
		dev = new DeviceServer(4015, "admin", "123456");
		dev.start();
		C.saveSerialFile("UserName", "admin");
		C.saveSerialFile("UserPwd", "123456");
		// Starts the alarm service as Android would, with flags 0 and start ID 1. Its long
		// connection is what logoutAll later closes.
		Robolectric.buildService(HrivCIIService.class).create().startCommand(0, 1);
		// Every test starts from an online device. Without this wait, a tap could run before the
		// service has logged in.
		assertTrue(waitFor(HrivCIIService::isCurrentEquitOnLine));
	}

	@After
	public void tearDown() {
		// The service stops first. dev.stop then closes the sockets and joins each accept thread
		// for up to 2 s, so the next setUp can bind port 4015 again.
		HrivCIIService.stopService();
		dev.stop();
	}

	/** 走主线程消息，直到条件成立（至多 10 秒） */
	private static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		// Robolectric runs posted messages only when the main looper is idled, so it is idled
		// before each check. Checks repeat every 20 ms until 10 s have passed.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
		}
		return false;
	}

	/** 设备收到的最后一个该命令 */
	private DeviceServer.Push lastPlay(int command) {
		// Keeps overwriting, so the newest matching request wins. Gives null when the device got
		// none of that command.
		DeviceServer.Push last = null;
		for (DeviceServer.Push p : dev.plays)
			if (p.command == command)
				last = p;
		return last;
	}

	/**
	 * Unsigned little-endian value of n bytes, the same rule as DeviceServer.getLE. For example,
	 * {0x3C, 0x00} gives 60.
	 */
	private static long le(byte[] b, int off, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	/** 回放请求：通道、开始时间（ms）、长度（秒） */
	private long[] replayAsked() {
		// Byte 0 is the channel, read signed. Bytes 3..10 are a FILETIME (100 ns units since
		// 1601), turned into epoch ms by fromFileTime. Bytes 11..12 are the length in seconds.
		byte[] d = lastPlay(PLAY_REPLAY).data;
		return new long[] { d[0], DeviceServer.fromFileTime(le(d, 3, 8)), le(d, 11, 2) };
	}

	private static View contentView(Activity a) {
		// The first child of the content frame is the layout last set, which these screens change
		// without leaving the activity.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static boolean back(Activity a) {
		// Goes straight to onKeyDown, skipping key dispatch, so the result is the screen's own
		// answer.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static MotionEvent touch(int action, float x) {
		// Single-pointer event at y 100 with equal down and event times. Only x differs between
		// the tests' gestures.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
	}

	@Test
	public void liveVideoPlaysSwitchesAndStops() throws Exception {
		RVCSBtnActivity a = Robolectric.buildActivity(RVCSBtnActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.gridview);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"));
		// The device has four channels. [KEEP] is left out and the [N] prefix is shown as 【出入】, so
		// grid position 2 is device channel 3.
		assertEquals(Arrays.asList("前门", "后院", "【出入】车库"), names);

		shadowOf(grid).performItemClick(1);
		// The wait covers both the first frames and the loading dialog closing.
		assertTrue(waitFor(() -> a.getFrameCount() > 3 && !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(1, lastPlay(PLAY_RVS).data[0]);

		// 向左滑到下一通道：旧流停，新流的头和帧到解码器
		a.onFling(touch(MotionEvent.ACTION_DOWN, 300), touch(MotionEvent.ACTION_UP, 50), -1000, 0);
		// The left fling moves to grid position 2, whose request carries device channel 3, after a
		// STOP_PLAY for the old stream.
		assertTrue(waitFor(() -> lastPlay(STOP_PLAY) != null && lastPlay(PLAY_RVS).data[0] == 3 && a.getFrameCount() > 3));
		assertEquals(2, a.getCurIndex());

		assertTrue(back(a));
		assertTrue(waitFor(() -> dev.plays.get(dev.plays.size() - 1).command == STOP_PLAY));
		assertTrue(new File(a.getFilesDir(), "adminvideo3.jpg").isFile());
		assertTrue(contentView(a).findViewById(R.id.gridview).isShown());
		// The device pushes a live frame every 100 ms, so an unchanged framesSent after 300 ms
		// shows the stream stopped on the device side.
		int frames = dev.framesSent.get();
		Thread.sleep(300);
		assertEquals(frames, dev.framesSent.get());
	}

	@Test
	public void offlineTapPlaysNothing() throws Exception {
		RVCSBtnActivity a = Robolectric.buildActivity(RVCSBtnActivity.class).setup().get();
		// Sends the logout push and closes the service's long connection, which turns the device
		// offline for the app.
		dev.logoutAll();
		assertTrue(waitFor(() -> !HrivCIIService.isCurrentEquitOnLine()));
		shadowOf((GridView) a.findViewById(R.id.gridview)).performItemClick(0);
		assertEquals("网络已断开，请检查网络！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		// The 300 ms gives a request time to arrive. The tap must send no play at all.
		assertTrue(dev.plays.isEmpty());
		assertTrue(back(a));
		// Back from the channel list finishes the activity. Back from a playing channel returns to
		// the list instead.
		assertTrue(a.isFinishing());
	}

	@Test
	public void sideButtonsAndDotsShowOnTouchAndStopAtTheEnds() throws Exception {
		Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		p.setPlayLayout("1");
		assertTrue(waitFor(p::ready));
		View left = p.button(false), right = p.button(true);
		assertTrue(left.isAttachedToWindow() && right.isAttachedToWindow());
		assertEquals(1, p.blackDot());
		// The side buttons stay hidden until the picture is touched.
		assertEquals(View.INVISIBLE, right.getVisibility());

		// 摸画面显示按钮和引导点，松开 1.5 秒后隐藏
		View vv = ((ViewGroup) contentView(p)).getChildAt(0);
		vv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(255, ((ImageView) right).getImageAlpha());
		vv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
		// idleFor advances the looper clock, so the two checks bracket the delay: still visible at
		// 1400 ms, hidden at 1600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(View.VISIBLE, right.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.INVISIBLE, right.getVisibility());

		// 第一个通道再往前、最后一个再往后都不动
		left.performClick();
		left.performClick();
		p.onFling(touch(MotionEvent.ACTION_DOWN, 50), touch(MotionEvent.ACTION_UP, 300), 1000, 0);
		assertEquals(2, p.plays);
		assertEquals(0, p.blackDot());
		right.performClick();
		right.performClick();
		right.performClick();
		// From 0, three right clicks give 1, then 2, then nothing, so plays rises by 2. Index 2 is
		// device channel 3 because [KEEP] is skipped.
		assertEquals(4, p.plays);
		assertEquals(2, p.getCurIndex());
		assertEquals(3, p.getChannel());
		assertEquals(2, p.blackDot());

		back(p);
		shadowOf(Looper.getMainLooper()).idle();
		// Back removes the play layout, taking the buttons out of the window.
		assertFalse(right.isAttachedToWindow());
	}

	@Test
	public void streamStartsWithThePlayReplyAndAnErrorReplyEndsIt() throws Exception {
		Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		p.setPlayLayout("1");
		assertTrue(waitFor(p::ready));
		// With byte 3 at 1, the decoder gets the bytes from offset 8 on: 0x65, 0x11, 0x22.
		byte[] frame = { 1, 0, 0, 1, 9, 9, 9, 9, 0x65, 0x11, 0x22 };
		// 回复前的帧丢掉
		p.feed(6, 0, 1, frame);
		assertTrue(p.streams.isEmpty());
		// 回复：跳过 3 字节，余下是流头
		p.feed(0, 0, PLAY_RVS, new byte[] { 1, 0, 0, 0, 0, 0, 1, 0x67 });
		p.feed(6, 0, 2, frame);
		// 字节 3 为负或超出长度的帧丢掉
		p.feed(6, 0, 3, new byte[] { 1, 0, 0, (byte) 0x80, 5, 5, 5, 5 });
		p.feed(6, 0, 4, new byte[] { 1, 0, 0, 2, 5, 5, 5, 5 });
		// Only the head and the one good frame reached the decoder.
		assertEquals(2, p.streams.size());
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x67 }, p.streams.get(0));
		assertArrayEquals(new byte[] { 0x65, 0x11, 0x22 }, p.streams.get(1));
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));

		// 错误回复：提示其文字，断开并回到通道列表
		p.feed(0, 1, PLAY_RVS, "通道不可用".getBytes("UTF-8"));
		assertTrue(waitFor(() -> "通道不可用".equals(ShadowToast.getTextOfLatestToast())
				&& p.findViewById(R.id.gridview) != null));
		assertNull(p.getClient());
		assertFalse(p.button(true).isAttachedToWindow());
	}

	@Test
	public void loadingDialogEndsWithItsOwnScreensFirstFrame() throws Exception {
		Probe p = Robolectric.buildActivity(Probe.class).setup().get();
		p.setPlayLayout("1");
		assertTrue(waitFor(p::ready));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// 另一个视频界面开了又关
		Robolectric.buildActivity(Probe.class).setup().get().finish();
		// Finishing another video screen must not close or take over this screen's loading dialog,
		// which still has to close on this screen's first frame.
		p.feed(0, 0, PLAY_RVS, new byte[] { 1, 0, 0, 0, 0, 0, 1, 0x67 });
		p.feed(6, 0, 2, new byte[] { 1, 0, 0, 0, 0x65 });
		assertTrue(waitFor(() -> !loading.isShowing()));
	}

	@Test
	public void replayPlaysTheChosenTimeAndLength() throws Exception {
		ReplayListActivity a = Robolectric.buildActivity(ReplayListActivity.class).setup().get();
		TextView time = a.findViewById(R.id.timeText);
		long hourAgo = System.currentTimeMillis() - 3600 * 1000L;
		// The time field defaults to about one hour before now; 5 s allows for setup.
		assertTrue(Math.abs(FMT.parse(time.getText().toString()).getTime() - hourAgo) < 5000);
		time.performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the picker rewrites the text with the seconds set to 00.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String from = time.getText().toString();
		assertTrue(from.endsWith(":00"));
		((Spinner) a.findViewById(R.id.lenthSpinner)).setSelection(0);
		// Spinner position 0 is the 60-second length, as the request checked below shows.
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf((GridView) a.findViewById(R.id.gridview)).performItemClick(1);
		// The device sends one frame every 100 ms for each second of clip, then cmdRevPlayFinish,
		// which the screen shows as this toast.
		assertTrue(waitFor(() -> "播放结束".equals(ShadowToast.getTextOfLatestToast())));
		assertArrayEquals(new long[] { 1, FMT.parse(from).getTime(), 60 }, replayAsked());
		// One more than the 60 frames the device sends for a 60-second clip.
		assertEquals(61, a.getFrameCount());

		assertTrue(back(a));
		assertTrue(contentView(a).findViewById(R.id.gridview).isShown());
	}

	@Test
	public void alarmClipPlaysAroundTheAlarm() throws Exception {
		// 没有报警内容：播放按钮不播放
		AlarmHistoryInfoActivity empty = Robolectric.buildActivity(AlarmHistoryInfoActivity.class).setup().get();
		((ViewGroup) contentView(empty)).getChildAt(1).performClick();
		// Without an intent the screen has no record, so clicking its second child sends nothing.
		assertTrue(dev.plays.isEmpty());

		DeviceServer.Record r = dev.records.get(2);
		String at = FMT.format(r.time);
		// The record's id, channel, formatted time and kind sit in fields 1, 2, 3 and 6.
		Intent intent = new Intent().putExtra(IxtatorBaseApp.INTENT.OBJ.toString(),
				r.id + ";" + r.channel + ";" + at + ";报警;admin;" + r.kind + ";0;0;;;<EOF>");
		AlarmHistoryInfoActivity a = Robolectric.buildActivity(AlarmHistoryInfoActivity.class, intent).setup().get();
		ViewGroup picture = (ViewGroup) contentView(a);
		picture.getChildAt(1).performClick();
		assertTrue(waitFor(() -> "播放结束".equals(ShadowToast.getTextOfLatestToast())));
		// The clip starts 15 s before the alarm and lasts 30 s. For example, an alarm at 10:00:00
		// asks for 09:59:45 and a length of 30. The time comes from the formatted text because the
		// intent carries only whole seconds.
		assertArrayEquals(new long[] { r.channel, FMT.parse(at).getTime() - 15000, 30 }, replayAsked());
		// One more than the device's 30 frames.
		assertEquals(31, a.getFrameCount());

		assertTrue(back(a));
		// Back restores the picture screen, whose play child has a click listener again.
		assertTrue(((ViewGroup) contentView(a)).getChildAt(1).hasOnClickListeners());
	}
}
