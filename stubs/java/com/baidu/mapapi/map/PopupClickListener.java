package com.baidu.mapapi.map;

/**
 * Stand-in of the Baidu map SDK's popup click listener, so the project's map code runs without the
 * SDK.
 */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
