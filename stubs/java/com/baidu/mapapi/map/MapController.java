package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in of the Baidu map SDK's map controller, so the project's map code runs without the SDK:
 * sets its MapView's centre and zoom level and whether taps reach the overlays.
 */
public class MapController {
	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapStatus(point, mMapView.getZoomLevel());
	}

	public void setZoom(float zoomLevel) {
		mMapView.setMapStatus(mMapView.getMapCenter(), zoomLevel);
	}

	public void enableClick(boolean enable) {
		mMapView.mClickEnabled = enable;
	}
}
