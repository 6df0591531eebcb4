package com.baidu.mapapi.map;

/**
 * Stand-in of the Baidu map SDK's popup overlay, so the project's map code runs without the SDK.
 * Showing a popup is not part of the stand-in (the project never calls it), so no popup is ever on
 * the map and hidePop has nothing to take away.
 */
public class PopupOverlay {
	private MapView mMapView;
	private PopupClickListener mListener;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	/**
	 * 隐藏泡泡（stand-in：没有显示中的泡泡）
	 */
	public void hidePop() {
	}
}
