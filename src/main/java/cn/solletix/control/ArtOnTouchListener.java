/*
 * Touch listener that detects a double tap from the times of ACTION_DOWN events and consumes every
 * touch event.
 */
package cn.solletix.control;

import android.view.MotionEvent;
import android.view.View;

/**
 * 双击监听：两次按下（ACTION_DOWN）相隔不超过 300 毫秒时调用 onDoubleClick
 */
public abstract class ArtOnTouchListener implements View.OnTouchListener {
	/** 双击最大间隔（毫秒） */
	private static final long DOUBLE_CLICK_TIME = 300;
	/** 上次按下的时间，-1 为没有 */
	private long lastDownTime = -1;

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long now = event.getEventTime();
			// Example: downs at 1000 and 1250 ms fire onDoubleClick, since 250 is within 300.
			// Downs at 1000 and 1400 only restart the timing from 1400.
			if (lastDownTime >= 0 && now - lastDownTime <= DOUBLE_CLICK_TIME) {
				// 第三次按下重新计起
				lastDownTime = -1;
				onDoubleClick();
			} else {
				lastDownTime = now;
			}
		}
		return true;
	}

	public abstract void onDoubleClick();
}
