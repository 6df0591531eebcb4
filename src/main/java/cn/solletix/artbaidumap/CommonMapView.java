/*
 * Compound view that inflates a layout holding a map view, centres it on a fixed starting point
 * and shows that point as a single tappable marker. The constructor makes sure the shared engine
 * manager exists, then builds the map, marker overlay and popup once. The hosting activity must
 * forward its lifecycle calls to the matching methods here. setLonLat and setGeoPoint move the
 * same marker, tapping it shows a title button above it, and mCurItem is the marker the map
 * re-centres on after each status change.
 */
package cn.solletix.artbaidumap;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class CommonMapView extends LinearLayout {

	private static Context context;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private Button button = null;
	private MapView.LayoutParams layoutParam = null;
	private PopupOverlay pop = null; // 弹出泡泡图层，浏览节点时使用
	private MyOverlay mOverlay = null; // 覆盖物
	private double mLon1;
	private double mLat1;
	private ArrayList<OverlayItem> mItems = null;
	private OverlayItem mCurItem = null;

	public CommonMapView(Context context) {
		this(context, null);
	}

	/**
	 * The context is cast to Activity to reach the application, so the view must be built from an
	 * activity context. A failed inflation is only printed.
	 */
	public CommonMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			LayoutInflater.from(context).inflate(R.layout.common_map_view,
			this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starting position in WGS84 degrees, converted to map coordinates in initOverlay.
		mLon1 = 102.66104981303215;
		mLat1 = 25.05944869411443;
		this.context = context;
		
		ArtBMapManager app = ArtBMapManager.instance(((Activity)context).getApplication());
		if(app.mBMapManager == null){
			app.mBMapManager = new BMapManager(context);
			app.mBMapManager.init(ArtBMapManager.getKey(),new ArtBMapManager.MyGeneralListener());
		}
		createMapView();
	}
	
	/**
	 * Does its work only once: later calls find mMapView set and return, which lets every
	 * lifecycle method call it first.
	 */
	private void createMapView() {
		if (mMapView == null) {
			mMapView = (MapView) findViewById(R.id.bmapView);
			mMapView.getController().enableClick(true);
			mMapView.getController().setZoom(14);
			mMapController = mMapView.getController();
			initOverlay();
			// Every map status change re-centres on the current marker, pulling the view back to
			// it.
			mMapView.regMapStatusChangeListener(new MKMapStatusChangeListener(){

				@Override
				public void onMapStatusChange(MKMapStatus mapStatus) {
					if(mCurItem!=null){
						mMapController.setCenter(mCurItem.getPoint());
					}
				}});
		}
	}

	public void initOverlay() {
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
		// Degrees are scaled to integer micro-degrees and truncated by the cast: 25.05944869411443
		// becomes 25059448 and 102.66104981303215 becomes 102661049.
		GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
		p1 = CoordinateConvert.fromWgs84ToBaidu(p1);
		OverlayItem item1 = new OverlayItem(p1, "覆盖物1", "");
		item1.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
		mMapController.setCenter(p1);
		// Clearing the overlays first leaves this overlay as the map's only one.
		mMapView.getOverlays().clear();
		mOverlay.addItem(item1);
		mMapView.getOverlays().add(mOverlay);
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		mCurItem = item1;
		mMapView.refresh();
		
		button = new Button(context);
		button.setBackgroundResource(R.drawable.popup);
		// 泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}

		};
		// pop is created last, so setLonLat's non-null check means initOverlay has finished.
		pop = new PopupOverlay(mMapView, popListener);
	}
	
	/**
	 * Takes WGS84 longitude and latitude, converts them like the start point, hides any popup and
	 * moves the existing marker rather than adding one. Does nothing while pop is null.
	 */
	public void setLonLat(double lon,double lat){
		if (pop != null) {
			pop.hidePop();
			GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			GeoPoint p1 = CoordinateConvert.fromWgs84ToBaidu(p);
			mMapController.setCenter(p1);
			mCurItem.setGeoPoint(p1);
			mOverlay.updateItem(mCurItem);
			mMapView.refresh();
		}
 	}
	
	/**
	 * Unlike setLonLat, the point is used as given with no WGS84 conversion, the popup is not
	 * hidden, and the marker's title is replaced.
	 */
	public void setGeoPoint(GeoPoint pos,String title) {
		mCurItem.setTitle(title);
		mMapController.setCenter(pos);
		mCurItem.setGeoPoint(pos);
		mOverlay.updateItem(mCurItem);
		mMapView.refresh();
 	}
	

	public void onPause() {
		createMapView();
		mMapView.onPause();
	}

	public void onResume() {
		createMapView();
		mMapView.onResume();
	}

	public void onDestroy() {
		createMapView();
		mMapView.destroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		createMapView();
		mMapView.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		createMapView();
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Tapping the marker shows the title button anchored 32 px above the tapped item.
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// The tapped item becomes current, so later status changes re-centre on it.
			OverlayItem item = getItem(index);
			mCurItem = item;
			button.setText(item.getTitle());
			GeoPoint pt = item.getPoint();
			layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, pt, 0, -32, MapView.LayoutParams.BOTTOM_CENTER);
			// Adding a view that already has a parent throws, so the button must be detached
			// before it is re-added.
			mMapView.removeView(button); // 再次点击时先取下已显示的按钮
			mMapView.addView(button, layoutParam);
			return true;
		}

		/**
		 * Handles a tap on the map: hides the popup and removes the button from the map view
		 * passed in, whose name shadows the field.
		 */
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(button);
			}
			return false;
		}
	}

}
