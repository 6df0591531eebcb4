package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in of the Baidu map SDK's marker overlay, so the project's map code runs without the SDK:
 * a list of items on a MapView. The MapView hands it taps: onTap(index) for a tap on an item,
 * onTap(point, mapView) for a tap elsewhere on the map.
 */
public class ItemizedOverlay {
	private Drawable mDefaultMarker;
	private MapView mMapView;
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
	}

	/**
	 * 更新覆盖物：stand-in 直接持有 item，改动已可见；返回 item 是否在本图层
	 */
	public boolean updateItem(OverlayItem item) {
		return mItems.contains(item);
	}

	public OverlayItem getItem(int index) {
		return mItems.get(index);
	}

	public ArrayList<OverlayItem> getAllItem() {
		return new ArrayList<OverlayItem>(mItems);
	}

	/**
	 * 点击了第 index 个覆盖物；返回 true 表示已处理
	 */
	public boolean onTap(int index) {
		return false;
	}

	/**
	 * 点击了地图上覆盖物以外的地方
	 */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
