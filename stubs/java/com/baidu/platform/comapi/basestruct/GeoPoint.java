package com.baidu.platform.comapi.basestruct;

/**
 * Stand-in of the Baidu map SDK's geographic point, so the project's map code runs without the
 * SDK: latitude and longitude in integer microdegrees (degrees × 1E6).
 */
public class GeoPoint {
	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
