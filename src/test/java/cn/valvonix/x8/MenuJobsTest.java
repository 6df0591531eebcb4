/*
 * Exercises the main menu's device functions against a DeviceServer on port 4015. Before each test
 * the matching account is saved and MainMenuActivity is built. Helpers find views by type or by
 * tag, open the activity a click starts by replaying its intent, and read list rows through the
 * adapter. Lists and dialogs fill from background work, so checks poll with waitFor. Device fields
 * such as records, armState, permission and ioPoints are set to steer each case and read to check
 * it. tearDown stops HrivCIIService and the device.
 */
package cn.valvonix.x8;

import static cn.com.ixtator.skyeyesbase.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.solletix.utils.FileUtils;
import cn.valvonix.x8.comm.C;
import device.DeviceServer;

/**
 * 主菜单的设备功能：报警信息与报警画面、出入记录、布撤防、临时撤防、家居联动，对着设备替身跑
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	private DeviceServer device;
	private MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		device = new DeviceServer(4015, "admin", "123456");
		device.start();
		C.saveSerialFile("UserName", "admin");
		C.saveSerialFile("UserPwd", "123456");
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		HrivCIIService.stop();
		device.stop();
	}

	/**
	 * Depth-first search. It returns v itself if v is an instance of c, otherwise the first match
	 * among the children in order, or null. For a view that is not a ViewGroup, the loop ends at
	 * once.
	 */
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null)
				return t;
		}
		return null;
	}

	static View view(Activity a, String tag) {
		// Menu cells, mode buttons and linkage points carry their label as tag, so they are found
		// by that text.
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** 照应用的做法：保存的账号启动后台服务，等设备在线 */
	private void online() throws InterruptedException {
		// The same start the alarm would make. waitFor then blocks until login has finished.
		Robolectric.buildService(HrivCIIService.class).create().startCommand(0, 1);
		assertTrue(waitFor(() -> HrivCIIService.isCurrentEquitOnLine()));
	}

	/** 点 from 上的 v，打开它启动的界面 */
	private static <T extends Activity> T open(Activity from, View v, Class<T> c) {
		v.performClick();
		// getNextStartedActivity removes the intent from the queue, so later calls only see newer
		// starts.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog has been shown yet, so waitFor can compare the text without a
		// null check.
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	/** 适配器的第 i 行（已建的行取缓存） */
	private static View row(ListView lv, int i) {
		// getView with a null convertView and the list as parent. Row views are read here, not
		// from the ListView's own children.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String rowText(ListView lv, int i) {
		return ((TextView) row(lv, i).findViewById(R.id.first)).getText().toString();
	}

	/** n 行都填好了：时间与缩略图 */
	private static boolean filled(ListView lv, int n) {
		if (lv.getAdapter().getCount() != n)
			return false;
		// A row only counts once both its time text and its thumbnail are set, because the two
		// arrive separately.
		for (int i = 0; i < n; i++)
			if (rowText(lv, i).isEmpty() || ((ImageView) row(lv, i).findViewById(R.id.imageView)).getDrawable() == null)
				return false;
		return true;
	}

	private static Bitmap bitmap(ImageView v) {
		// Returns null while there is no drawable, so the check before an image loads does not
		// throw. A drawable that is set is read as a BitmapDrawable.
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static String content(ListView lv, int i) {
		// Each adapter item is a HashMap, and its "content" entry is the ';'-separated record.
		return String.valueOf(((HashMap<?, ?>) lv.getAdapter().getItem(i)).get("content"));
	}

	@Test
	public void alarmListFillsRowsPagesAndOpensTheAlarmPicture() throws Exception {
		online();
		// 两条新报警经后台服务存入 t_alarm 与缩略图；共 6 条，首页 5 条
		DeviceServer.Record pushed = device.pushAlarm(1, 1);
		// Two pushes, then a wait of up to 10000 ms until the device holds both acks.
		device.pushAlarm(0x6A, 0);
		assertTrue(device.await(() -> device.acks.size() == 2, 10000));
		AlarmListActivity list = open(menu, view(menu, "报警信息"), AlarmListActivity.class);
		ListView lv = find(list.getWindow().getDecorView(), ListView.class);
		// Six records in all, so the first page holds 5 rows.
		assertTrue(waitFor(() -> filled(lv, 5)));
		// 新的在前：前两行取自 t_alarm（带接收设备），其余从设备下载
		assertTrue(content(lv, 1), content(lv, 1).startsWith(pushed.id + ";1;") && content(lv, 1).contains(";报警;admin;"));
		// Rows loaded from the device have an empty receiver field after 报警.
		assertTrue(content(lv, 2), content(lv, 2).contains(";报警;;"));
		// The row time uses the format yyyy-MM-dd HH:mm:ss.
		assertTrue(rowText(lv, 2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// 滚到底再拖动，加载下一页
		lv.setSelection(4);
		// The selection is made first, so the last visible position is 4, the end of the page.
		assertTrue(waitFor(() -> lv.getLastVisiblePosition() == 4));
		// The activity is called directly as its own scroll listener. A touch scroll while at the
		// end of the list loads the next page, which brings the total to 6.
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertTrue(waitFor(() -> filled(lv, 6)));

		// 点一行把内容交给报警画面
		lv.performItemClick(row(lv, 2), 2, 2);
		// performItemClick passes position 2 and id 2, and the started intent must carry row 2's
		// content unchanged.
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(AlarmHistoryInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(content(lv, 2), it.getStringExtra(IxtatorBaseApp.INTENT.OBJ.toString()));

		// 报警通知打开报警画面：先显示存下的缩略图，设备暂停时下载线程重试，设备回来后换上大图；上面有播放按钮
		NotificationManager nm = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		// The loop keeps the last notification whose content intent opens
		// AlarmHistoryInfoActivity.
		Intent notice = null;
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()
					.equals(AlarmHistoryInfoActivity.class.getName()))
				notice = shadowOf(n.contentIntent).getSavedIntent();
		// The device is stopped before the screen opens, so the first picture download fails and
		// the stored thumbnail is shown.
		device.stop();
		AlarmHistoryInfoActivity info = Robolectric.buildActivity(AlarmHistoryInfoActivity.class, notice).setup().get();
		// That notification belongs to the newest alarm, which is row 0.
		assertEquals(content(lv, 0), notice.getStringExtra(IxtatorBaseApp.INTENT.OBJ.toString()));
		FrameLayout frame = (FrameLayout) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		ImageView image = (ImageView) frame.getChildAt(0);
		Bitmap thumb = bitmap(image);
		assertNotNull(thumb);
		// The frame's second child is the play button, which must have a click listener.
		assertTrue(frame.getChildAt(1).hasOnClickListeners());
		device.start();
		// Once the device is back, the retry swaps in a new bitmap, which is why the check
		// compares identity with the thumbnail.
		assertTrue(waitFor(() -> bitmap(image) != thumb));
		FileUtils files = new FileUtils(IxtatorBaseApp.getAppName());
		// The record id is the first 36 characters of the content, and the full picture is saved
		// under that id with its exact length.
		String id = content(lv, 0).substring(0, 36);
		assertEquals(device.findRecord(id).picture.length, files.getFileSize(id));
	}

	@Test
	public void entryExitRecordsByPresetAndPickedRange() throws Exception {
		online();
		HistoryAlarmListActivity a = open(menu, view(menu, "出入记录"), HistoryAlarmListActivity.class);
		EditText s = a.findViewById(R.id.sTimeText), e = a.findViewById(R.id.eTimeText);
		Spinner presets = a.findViewById(R.id.styleSpinner);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Derives each preset's start from the shown end. Preset 0 is one hour earlier and preset
		// 1 three hours earlier. Preset 2 is midnight of the same day, and preset 3 midnight three
		// days earlier. For example, an end of 10:30 gives 09:30, 07:30, 00:00 that day, and 00:00
		// three days back.
		for (int i = 0; i < 4; i++) {
			presets.setSelection(i);
			ShadowLooper.idleMainLooper();
			Calendar end = Calendar.getInstance();
			end.setTime(f.parse(e.getText().toString()));
			if (i < 2)
				end.add(Calendar.HOUR_OF_DAY, i == 0 ? -1 : -3);
			else {
				// Day presets also clear the hour and the minute. The format has no seconds, so
				// those need no clearing.
				end.add(Calendar.DAY_OF_MONTH, i == 2 ? 0 : -3);
				end.set(Calendar.HOUR_OF_DAY, 0);
				end.set(Calendar.MINUTE, 0);
			}
			assertEquals(f.format(end.getTime()), s.getText().toString());
		}
		// 时间框打开选择框，初值为框里的时间
		s.performClick();
		// The loop ended on preset 3, so the field now holds the start of the three-day range. The
		// picker's title shows it, and a DatePicker is inside.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getText().toString(), shadowOf(picker).getTitle().toString());
		assertNotNull(find(picker.getWindow().getDecorView(), DatePicker.class));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// 开始不早于结束：提示，不查询
		ListView lv = a.findViewById(R.id.alarmListView);
		// Adapter identity shows whether a search ran, because a search replaces the adapter.
		ListAdapter before = lv.getAdapter();
		String start = s.getText().toString();
		// Equal start and end count as invalid, just as a later start does.
		s.setText(e.getText());
		a.findViewById(R.id.searchBtn).performClick();
		assertEquals("开始时间不能大于或等于结束时间！", ShadowToast.getTextOfLatestToast());
		assertSame(before, lv.getAdapter());

		// 最近三天：三条出入记录
		s.setText(start);
		// With the three-day start back in place, the search runs and sets a new adapter.
		a.findViewById(R.id.searchBtn).performClick();
		assertNotSame(before, lv.getAdapter());
		// The device returns three matching records, and each one has the fields checked below.
		assertTrue(waitFor(() -> filled(lv, 3)));
		for (int i = 0; i < 3; i++)
			assertTrue(content(lv, i), content(lv, i).matches(".*;3;.*;提示;;11[23];.*"));
	}

	/** 设备没有记录：报警信息与出入记录都显示“无报警记录” */
	@Test
	public void emptyListsShowNoRecordsText() throws Exception {
		online();
		// Records are cleared after login, so both lists ask the device and get nothing back.
		device.records.clear();
		for (Class<? extends Activity> c : Arrays.asList(AlarmListActivity.class, HistoryAlarmListActivity.class)) {
			Activity a = open(menu, view(menu, c == AlarmListActivity.class ? "报警信息" : "出入记录"), c);
			// findViewsWithText keeps adding to the same list on each poll, so the first match
			// found ends the wait.
			ArrayList<View> shown = new ArrayList<View>(); // 只找得到显示着的
			assertTrue(c.getName(), waitFor(() -> {
				a.getWindow().getDecorView().findViewsWithText(shown, "无报警记录", View.FIND_VIEWS_WITH_TEXT);
				return !shown.isEmpty();
			}));
		}
	}

	@Test
	public void armRefusedOfflineAndWithoutPermission() throws Exception {
		// No online() yet, so the click is refused for being offline.
		view(menu, "布撤防").performClick();
		assertEquals("离线状态，该功能暂时不能使用！", ShadowToast.getTextOfLatestToast());
		// Permission 3 is refused after login. The toast appears, and no activity starts.
		device.permission = 3;
		online();
		view(menu, "布撤防").performClick();
		assertEquals("无权访问", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void armAndDisarmInEachMode() throws Exception {
		online();
		DoandDontAlarmActivity a = open(menu, view(menu, "布撤防"), DoandDontAlarmActivity.class);
		String[] modes = { "自动布防", "天眼托管", "手动布防", "手动撤防" };
		// Holds the armState the device must end in for each mode, in the same order as modes.
		int[] states = { 1, 2, 0, 5 };
		for (int i = 0; i < modes.length; i++) {
			view(a, modes[i]).performClick();
			String done = modes[i] + "成功！";
			// done is its own effectively final copy so that the lambda can capture it.
			assertTrue(waitFor(() -> dialogText().equals(done)));
			assertEquals(states[i], device.armState);
		}
	}

	@Test
	public void temporaryDisarm() throws Exception {
		// There is no online() call here, yet the device still ends in state 3 after the click.
		view(menu, "临时撤防").performClick();
		assertTrue(waitFor(() -> dialogText().equals("临时撤防成功！")));
		assertEquals(3, device.armState);
	}

	@Test
	public void homeLinkageShowsAndSwitchesPoints() throws Exception {
		online();
		HouseLinkageActivity a = open(menu, view(menu, "家居联动"), HouseLinkageActivity.class);
		// Points come from the device after the screen opens, so the wait is for 门磁 to appear.
		assertTrue(waitFor(() -> view(a, "门磁") != null));
		View lamp = view(a, "客厅灯");
		assertNotNull(view(a, "警号"));
		// 客厅灯 starts without a background and gets one once it is switched on; 门磁 already has one.
		assertNull(lamp.getBackground());
		assertNotNull(view(a, "门磁").getBackground());

		view(a, "门磁").performClick();
		// Clicking a disabled point only shows a toast.
		assertEquals("当前联动功能别墅机被禁用", ShadowToast.getTextOfLatestToast());
		lamp.performClick();
		assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(device.ioPoints.get(0).on);
		assertNotNull(lamp.getBackground());
		// 禁用的点没有发出请求（否则会有设备的错误提示）
		assertEquals(2, ShadowToast.shownToastCount());
		// ioPoints entry 2 also reads as on.
		assertTrue(device.ioPoints.get(2).on);
	}
}
