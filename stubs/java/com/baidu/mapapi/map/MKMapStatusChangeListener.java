package com.baidu.mapapi.map;

/**
 * Stand-in of the Baidu map SDK's map status listener, so the project's map code runs without the
 * SDK: told (on the main looper, after the change) when a MapView's centre or zoom changes.
 */
public interface MKMapStatusChangeListener {
	void onMapStatusChange(MKMapStatus status);
}
