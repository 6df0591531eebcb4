package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in of the Baidu map SDK's coordinate converter, so the project's map code runs without the
 * SDK. The stand-in map draws nothing, so WGS84 and Baidu coordinates are taken as the same: the
 * point given is handed back unchanged.
 */
public class CoordinateConvert {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		return point;
	}
}
