package com.baidu.mapapi;

/**
 * Stand-in of the Baidu map SDK's general listener, so the project's map code compiles and runs
 * without the SDK: the engine reports network errors and key (permission) checks here.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
