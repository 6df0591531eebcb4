package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in of the Baidu map SDK's map status, so the project's map code runs without the SDK:
 * the centre and zoom level of a MapView when its status changed.
 */
public class MKMapStatus {
	public GeoPoint targetGeo;
	public float zoom;
}
