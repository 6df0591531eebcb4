/*
 * Single helper that makes an EditText read-only by taking away focus and the cursor, while click
 * handling stays in place.
 */
package cn.solletix.utils;

import android.widget.EditText;

/**
 * 界面小工具
 */
public class AndroidUtils {
	/**
	 * 输入框只读：不能获得焦点，不弹键盘不能输入；点击仍触发 OnClickListener（如弹出时间选择框）
	 */
	public static void setEditTextReadOnly(EditText editText) {
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setCursorVisible(false);
	}
}
