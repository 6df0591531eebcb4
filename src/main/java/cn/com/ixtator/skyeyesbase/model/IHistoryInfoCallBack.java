/*
 * Callback that hands a loaded text, image and content string to its receiver.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.graphics.drawable.Drawable;

public interface IHistoryInfoCallBack {
    void loadInfo(String infoStr, Drawable imageDrawable, String content);
}
