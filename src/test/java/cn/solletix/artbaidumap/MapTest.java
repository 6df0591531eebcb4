/*
 * Drives the map demo activity, its map view and the map manager classes under Robolectric. Each
 * test builds ControlerDemoActivity, finds its MapView, and idles the main looper after every
 * change, so that work the map posts has run before the test reads the centre, zoom, overlays or
 * child views. Positions are compared in microdegrees through assertPoint. The last two tests
 * check that a refused key leaves m_bKeyRight false, and that a second instance call returns the
 * same manager.
 */
package cn.solletix.artbaidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图控件 (CommonMapView, ControlerDemoActivity, ArtBMapManager, ArtBaiduMapApplication) on the
 * map SDK stand-in, which refuses every key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MapTest {

	/** 默认点（微度） */
	private static final int LAT = 25059448, LON = 102661049;

	/**
	 * Compares in microdegrees, which are degrees times 1,000,000; for example 25.1 degrees is
	 * 25100000.
	 */
	private static void assertPoint(int lat, int lon, GeoPoint p) {
		assertEquals(lat, p.getLatitudeE6());
		assertEquals(lon, p.getLongitudeE6());
	}

	/** 在地图上点一下（按下、抬起） */
	private static void tap(MapView map, float x, float y) {
		// Both events share one downTime, so the view sees a single gesture, and the up event is
		// stamped 10 ms after the down.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the map posted in reply to the touch, so the caller can assert at once
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void demoShowsOneCentredMarkerAndPassesLifecycleToMap() {
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// map has been laid out before it is looked up.
		ActivityController<ControlerDemoActivity> ac = Robolectric.buildActivity(ControlerDemoActivity.class).setup();
		MapView map = (MapView) ac.get().findViewById(R.id.bmapView);
		shadowOf(Looper.getMainLooper()).idle();
		// Zoom 14 and the point LAT/LON are the demo's starting state, and the one overlay item
		// sits on that same point.
		assertEquals(14f, map.getZoomLevel(), 0f);
		assertPoint(LAT, LON, map.getMapCenter());
		assertEquals(1, map.getOverlays().size());
		ItemizedOverlay overlay = map.getOverlays().get(0);
		assertEquals(1, overlay.getAllItem().size());
		OverlayItem item = overlay.getItem(0);
		assertPoint(LAT, LON, item.getPoint());
		assertEquals("覆盖物1", item.getTitle());

		// 暂停、恢复、销毁都到达地图：销毁后平移不再被拉回标记
		ac.pause().resume().pause().stop().destroy();
		// Once the activity is destroyed, recentring on (0,0) must stay put. Before destroy the
		// map pulls back to the marker, as the end of the next test shows.
		map.getController().setCenter(new GeoPoint(0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertPoint(0, 0, map.getMapCenter());
	}

	@Test
	public void setLonLatMovesMarkerAndTapsShowAndRemoveTitle() {
		ControlerDemoActivity activity = Robolectric.buildActivity(ControlerDemoActivity.class).setup().get();
		CommonMapView view = (CommonMapView) activity.findViewById(R.id.commonMapView);
		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		// Longitude comes first here, while GeoPoint takes latitude first: 102.7, 25.1 becomes
		// GeoPoint(25100000, 102700000).
		view.setLonLat(102.7, 25.1);
		shadowOf(Looper.getMainLooper()).idle();
		assertPoint(25100000, 102700000, map.getOverlays().get(0).getItem(0).getPoint());
		assertPoint(25100000, 102700000, map.getMapCenter());

		// 标记在中心：点两次都在标记上显示标题，点别处去掉
		float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
		// Taps are placed relative to the view size, so the map must have a non-zero size from
		// layout during setup.
		assertTrue(cx > 0 && cy > 0);
		tap(map, cx, cy);
		tap(map, cx, cy);
		// Two taps on the marker still leave exactly one title child, so a repeated tap never adds
		// a second title.
		assertEquals(1, map.getChildCount());
		assertEquals("覆盖物1", ((Button) map.getChildAt(0)).getText().toString());
		// The title button is anchored through MapView.LayoutParams at the marker's point.
		assertPoint(25100000, 102700000, ((MapView.LayoutParams) map.getChildAt(0).getLayoutParams()).point);
		// A point 100 px right of and below the centre misses the marker, and this tap removes the
		// title.
		tap(map, cx + 100, cy + 100);
		assertEquals(0, map.getChildCount());

		// 地图状态一变就回到标记
		map.getController().setCenter(new GeoPoint(0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertPoint(25100000, 102700000, map.getMapCenter());
	}

	@Test
	public void managerStartsSdkOnceAndRefusedKeyIsNoted() {
		Application app = RuntimeEnvironment.getApplication();
		// The first call, with key "k1", starts the engine. The key is refused, so the flag stays
		// false.
		ArtBMapManager m = ArtBMapManager.instance(app, "k1");
		assertEquals("k1", ArtBMapManager.getKey());
		assertFalse(m.m_bKeyRight);
		// 再取不会再启动引擎（不会再被拒）
		m.m_bKeyRight = true;
		// The flag is forced to true first. If the one-argument call started the engine again, the
		// refused key would clear the flag again.
		assertSame(m, ArtBMapManager.instance(app));
		assertTrue(m.m_bKeyRight);
	}

	@Test
	@Config(application = ArtBaiduMapApplication.class)
	public void applicationStartsSdkAndShowsRefusedKey() {
		// Config makes Robolectric create ArtBaiduMapApplication, so getInstance must return the
		// runtime application. Its startup already tried the key and showed the toast.
		ArtBaiduMapApplication app = ArtBaiduMapApplication.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertFalse(app.m_bKeyRight);
		assertEquals("请在 DemoApplication.java文件输入正确的授权Key！", ShadowToast.getTextOfLatestToast());
	}
}
