/*
 * Robolectric tests for the library's login screen, tab group, list adapters and byte-record
 * templates. Nested classes stand in for the parts an app must provide: a database, client and
 * request thread for login, and two pages for the tabs. The login test runs a DeviceServer to
 * check a refusal text, the saved credentials and the hand-off to the app's main activity. The
 * request test holds a login open on a worker thread to show that later requests are refused at
 * once while the spinner is up. The other tests feed adapters a BinList and templates a hand-built
 * little-endian buffer.
 */
package cn.com.ixtator.skyeyesbase;

import static cn.com.ixtator.skyeyesbase.LooperWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.Database;
import cn.com.ixtator.skyeyesbase.model.GalleryListAdapter;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.GridListAdapter;
import cn.com.ixtator.skyeyesbase.model.MenuImageAdapter;
import cn.com.ixtator.skyeyesbase.model.MenuImageItemObject;
import cn.com.ixtator.skyeyesbase.model.RequstDialogThread;
import cn.com.ixtator.skyeyesbase.model.SockectClient;
import cn.com.ixtator.skyeyesbase.model.TextListAdapter;
import cn.com.ixtator.skyeyesbase.process.Template;
import cn.com.ixtator.skyeyesbase.process.Template.TYPE;
import cn.com.ixtator.skyeyesbase.process.TemplateException;
import cn.solletix.ListAdapter.ListAdapter;
import cn.solletix.object.BinList;
import cn.solletix.utils.FileTime;
import device.DeviceServer;

/**
 * 库的登录界面、标签页界面、列表适配器、记录模板；调用者须给的由测试类给出
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LibraryScreensTest {

	/** 应用的登录界面：给数据库、客户端与请求线程 */
	public static class Login extends LoginActivity {
		/**
		 * A new Database for each call; it is the same store the test writes the login record
		 * into.
		 */
		@Override
		public Database getDatabase() {
			return new Database();
		}

		/**
		 * The screen's client and request thread are created here; the request thread reports back
		 * to this activity.
		 */
		@Override
		protected void load() {
			client = new SockectClient();
			requestObj = new RequstDialogThread(this, this, client);
		}
	}

	/**
	 * Shows its own simple class name, so shownText can tell which page the tab group is hosting;
	 * PageB inherits this and shows "PageB".
	 */
	public static class PageA extends Activity {
		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			TextView t = new TextView(this);
			t.setText(getClass().getSimpleName());
			setContentView(t);
		}
	}

	public static class PageB extends PageA {
	}

	/**
	 * The tab items appear in the order they are added; the first one is shown on start.
	 */
	public static class Tabs extends AbsActivityGroup {
		@Override
		protected void initItemList() {
			addItem(R.drawable.default_icon, "甲", PageA.class);
			addItem(R.drawable.vs_dm_icon, "乙", PageB.class);
		}
	}

	@Test
	public void loginSavesTheUserAndOpensTheApp() throws Exception {
		// This saved record is why the user field's autocomplete offers exactly one name.
		new Database().saveLoginRecod("admin", "123456");
		DeviceServer device = new DeviceServer(C.getPort(), "admin", "123456");
		device.start();
		try {
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			// 根框架的右按钮交给子类
			assertNotNull(login.headrightBtn);
			assertNotNull(login.footerrightBtn);
			AutoCompleteTextView user = login.findViewById(R.id.EditTextUser);
			EditText pwd = login.findViewById(R.id.EditTextPwd);
			assertEquals(1, user.getAdapter().getCount());
			assertEquals("admin", user.getAdapter().getItem(0));

			// 拒绝：显示设备的文字
			user.setText("admin");
			pwd.setText("bad");
			// The device refuses the wrong password, and its reply text becomes the toast.
			login.findViewById(R.id.ButtonLogin).performClick();
			assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
			assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

			pwd.setText("123456");
			login.findViewById(R.id.ButtonLogin).performClick();
			// Waits until the successful login has started the next activity.
			assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
			Intent main = shadowOf(login).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals("admin", C.getSerializeValue("UserName"));
			assertEquals("123456", C.getSerializeValue("UserPwd"));
			// UserInfo is built from the device's reply as "用户名:" + name + ";权限:" + level.
			assertEquals("用户名:admin;权限:1", C.getSerializeValue("UserInfo"));

			// 库的 MainActivity 打开应用的启动界面
			MainActivity lib = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			// The library's MainActivity only forwards to the app's start screen and finishes.
			assertEquals("cn.valvonix.x8.MainActivity",
					shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
			assertTrue(lib.isFinishing());

			// Reset empties both the user and the password fields.
			login.findViewById(R.id.ButtonReset).performClick();
			assertEquals("", user.getText().toString());
			assertEquals("", pwd.getText().toString());
		} finally {
			device.stop();
		}
	}

	@Test
	public void tabsShowTheFirstItemAndSwitchOnTap() {
		// 宿主：Robolectric 答不了 SDK 沙箱的查询，LocalActivityManager 启动页面前关掉这一开关
		final FeatureFlags flags = new FeatureFlagsImpl();
		// A proxy replaces the static Flags.FEATURE_FLAGS: it answers false for
		// sandboxActivitySdkBasedContext and passes every other method on to the real
		// FeatureFlagsImpl.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
				FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
				(proxy, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext") ? false : m.invoke(flags, args)));
		// 应用在清单里登记它的页面
		for (Class<?> page : new Class<?>[] { PageA.class, PageB.class }) {
			// Each page gets an ActivityInfo in this package so the package manager can resolve it
			// when the tab group starts it.
			ActivityInfo info = new ActivityInfo();
			info.packageName = RuntimeEnvironment.getApplication().getPackageName();
			info.name = page.getName();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		}
		Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
		GridView bar = tabs.findViewById(R.id.gridviewbar);
		LinearLayout content = tabs.findViewById(R.id.content);
		// One column per tab item.
		assertEquals(2, bar.getNumColumns());
		assertEquals(1, content.getChildCount());
		assertEquals("PageA", shownText(content));
		BaseAdapter adapter = (BaseAdapter) bar.getAdapter();
		View tab0 = adapter.getView(0, null, bar), tab1 = adapter.getView(1, null, bar);
		assertEquals("乙", ((TextView) tab1.findViewById(R.id.itemText)).getText().toString());
		// The selected tab carries the highlight background on its image.
		assertNotNull(tab0.findViewById(R.id.itemImage).getBackground());

		// Tapping position 1 swaps the hosted page and moves the highlight from tab 0 to tab 1.
		bar.performItemClick(tab1, 1, 0);
		assertEquals("PageB", shownText(content));
		assertNull(tab0.findViewById(R.id.itemImage).getBackground());
		assertNotNull(tab1.findViewById(R.id.itemImage).getBackground());

		// 只建了位置 1：高亮只动建过的位置
		MenuImageAdapter menu = new MenuImageAdapter(tabs, new ArrayList<MenuImageItemObject>(Arrays.asList(
				new MenuImageItemObject(R.drawable.default_icon, "甲", PageA.class),
				new MenuImageItemObject(R.drawable.vs_dm_icon, "乙", PageB.class))), 48, 48, R.drawable.menu_selected_white);
		// Only position 1 has a built view; setFocus(1) still succeeds and highlights it even
		// though position 0 was never built.
		View only = menu.getView(1, null, bar);
		menu.setFocus(1);
		assertNotNull(only.findViewById(R.id.itemImage).getBackground());
	}

	@Test
	public void requestsAnswerOneAtATimeOnTheMainThreadUnderTheSpinner() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CountDownLatch inLogin = new CountDownLatch(1), go = new CountDownLatch(1);
		Thread[] worker = new Thread[1];
		// Login records the worker thread, signals that it has started, then blocks until the test
		// releases it.
		SockectClient client = new SockectClient() {
			@Override
			public boolean login(int type, String name, String pwd, boolean outUpload) {
				worker[0] = Thread.currentThread();
				inLogin.countDown();
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				return true;
			}
		};
		ArrayList<String> got = new ArrayList<String>();
		// Each callback is logged as "command=text", with a marker added when it runs off the main
		// thread.
		RequstDialogThread req = new RequstDialogThread(a, msg -> got.add(REQUST.valueOf(msg.what) + "=" + msg.obj
				+ (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread")), client);
		// Starting a request shows a ProgressDialog with the given message.
		req.requst(REQUST.cmdLogin, new String[] { "admin", "123456" }, "正在登录 。。。");
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertEquals("正在登录 。。。", shadowOf(spinner).getMessage());
		// Waits until the worker is inside login, so the next two requests find one still pending.
		assertTrue(inLogin.await(10, java.util.concurrent.TimeUnit.SECONDS));

		// 前一个还没回：这个不发，告诉调用者
		req.requst(REQUST.cmdUserInfo, null);
		req.requst(REQUST.cmdUserInfo, null);
		// Releases the pending login.
		go.countDown();
		assertTrue(await(() -> got.size() == 3));
		// The two refusals are answered at once, and the login result arrives only after it is
		// released; all three are delivered on the main thread.
		assertEquals(Arrays.asList("cmdSysError=请不要重复操作", "cmdSysError=请不要重复操作", "cmdLogin=登录成功"), got);
		// The worker thread must end, and the spinner must close once the login has answered.
		worker[0].join(5000);
		assertFalse(worker[0].isAlive());
		assertFalse(spinner.isShowing());
	}

	/**
	 * The hosted page sits in content's first child; its text is the first child of that page's
	 * android.R.id.content.
	 */
	private static String shownText(LinearLayout content) {
		ViewGroup v = content.getChildAt(0).findViewById(android.R.id.content);
		return ((TextView) v.getChildAt(0)).getText().toString();
	}

	@Test
	public void adaptersFillTheirRowsFromABinList() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap bmp = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// A 30x20 PNG in the files dir, which the first row names as "p.png".
		try (FileOutputStream out = new FileOutputStream(new File(a.getFilesDir(), "p.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The six puts form two rows, as the count asserted below shows; each row is begun by a
		// content entry.
		BinList list = new BinList();
		list.put(false, "content", "id1;2;2024-01-02 03:04:05;报警;5");
		list.put(true, "name", "前门");
		list.put(true, "img", "p.png");
		list.put(false, "content", "id2;3;2024-01-03 03:04:05;开门;5");
		list.put(true, "name", "后院");
		// This file does not exist, so the second row has no image to load.
		list.put(true, "img", "none.png");

		// TextListAdapter shows the whole content string.
		assertEquals("id2;3;2024-01-03 03:04:05;开门;5", text(new TextListAdapter(list, a), 1, R.id.itemText));
		ListAdapter[] named = { new GalleryListAdapter(list, a), new GridListAdapter(list, a),
				new cn.valvonix.x8.model.GalleryListAdapter(list, a),
				new cn.valvonix.x8.model.GridListAdapter(list, a) };
		for (ListAdapter adapter : named) {
			assertEquals(2, adapter.getCount());
			assertEquals("后院", text(adapter, 1, R.id.itemText));
			// Row 0's image is loaded from p.png; its width of 30 shows that this adapter decoded
			// the file.
			ImageView img = adapter.getView(0, null, null).findViewById(R.id.itemImage);
			assertEquals(adapter.getClass().getName(), 30,
					((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		}
		// Row 0's content "id1;2;2024-01-02 03:04:05;报警;5" becomes channel 2 from the second
		// field, then the text from the fourth field, then the time from the third.
		assertEquals("【通道2】 报警\n2024-01-02 03:04:05",
				text(new cn.valvonix.x8.model.ImgListAdapter(list, a), 0, R.id.first));
	}

	private static String text(ListAdapter adapter, int position, int id) {
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void templatesReadRecordsAndRefuseWrongLengths() throws Exception {
		long t = FileTime.date2FileTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.parse("2024-05-06 07:08:09"));
		// One count byte, then two records of 8 + 4 + 8 + 8 = 28 bytes each, 57 bytes in all,
		// little-endian.
		ByteBuffer b = ByteBuffer.allocate(1 + 2 * 28).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 2);
		b.put("name0000".getBytes()).putInt(-7).putDouble(1.5).putLong(t);
		b.put("name1111".getBytes()).putInt(300).putDouble(-2.25).putLong(t + 10000000L);
		ArrayList<Template> fields = new ArrayList<Template>(Arrays.asList(
				new Template("s", 8, TYPE.STRING), new Template("i", 4, TYPE.INT),
				new Template("d", 8, TYPE.DOUBLE), new Template("t", 8, TYPE.DATETIME)));

		// byte2List reads the leading count and then cuts that many records by the field
		// templates.
		ArrayList<HashMap<String, Template>> rows = Template.byte2List(b.array(), fields);
		assertEquals(2, rows.size());
		assertEquals("name0000", rows.get(0).get("s").getValueasString());
		assertEquals(-7, rows.get(0).get("i").getValueasInt());
		assertEquals(1.5, rows.get(0).get("d").getValueasDouble(), 0);
		assertEquals("2024-05-06 07:08:09", rows.get(0).get("t").getValueasString());
		assertEquals("name1111", rows.get(1).get("s").getValueasString());
		assertEquals(300, rows.get(1).get("i").getValueasInt());

		// 单条记录：各字段在自己的位置
		ArrayList<Template> info = new ArrayList<Template>(Arrays.asList(
				new Template("i", 4, TYPE.INT, 37), new Template("s", 4, TYPE.STRING, 29)));
		HashMap<String, Template> one = Template.byte2info(b.array(), info);
		assertEquals(300, one.get("i").getValueasInt());
		assertEquals("name", one.get("s").getValueasString());

		// Lengths just below and just above 57 are both refused, so the length must match exactly.
		for (int len : new int[] { 56, 58 }) {
			try {
				Template.byte2List(Arrays.copyOf(b.array(), len), fields);
				fail("length " + len);
			} catch (TemplateException e) {
				assertTrue(e.getMessage().contains("需要长度=57"));
			}
		}
		try {
			// 41 = 37 + 4, the end of the field that reaches furthest, so 40 bytes is one byte
			// short.
			Template.byte2info(new byte[40], info);
			fail();
		} catch (TemplateException e) {
			assertTrue(e.getMessage().contains("需要长度=41"));
		}
	}
}
