/*
 * Receives a history entry's text, image and raw content once loaded.
 */
package cn.valvonix.x8.model;

import android.graphics.drawable.Drawable;

public interface IHistoryInfoCallBack {
	public void loadInfo(String infoStr,Drawable imgDrawable, String content);
}
