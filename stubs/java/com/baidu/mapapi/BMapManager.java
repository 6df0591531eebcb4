package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in of the Baidu map SDK's engine manager, so the project's map code runs without the SDK.
 * The real key is checked by a sign-in service that is not reachable here, so every key is refused:
 * init starts the engine and tells the listener at once (permission state 300, key error).
 */
public class BMapManager {
	/** 授权Key错误 */
	public static final int PERMISSION_KEY_ERROR = 300;

	private Context mContext;

	public BMapManager(Context context) {
		mContext = context;
	}

	/**
	 * 启动引擎；返回 true，Key 总是被拒绝
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		listener.onGetPermissionState(PERMISSION_KEY_ERROR);
		return true;
	}
}
