/*
 * Adds swipe channel switching to the video activity. Touches on a view go to mGestureDetector,
 * whose onFling picks the next or previous channel, and willPlayVideo then stops, re-indexes and
 * restarts playback. The subclass must create mGestureDetector, with this as its listener, before
 * any touch reaches onTouch.
 */
package cn.com.ixtator.skyeyesbase;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 支持左右滑动切换通道的视频活动类
 */
public abstract class SlideRVCSActivity extends RVCSActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * 横向滑动的最小距离
	 */
	private static final int FLING_MIN_DISTANCE = 100;

	protected GestureDetector mGestureDetector;

	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 切换到指定通道播放，超出通道范围则忽略
	 * @param index 通道序号
	 */
	protected void willPlayVideo(int index) {
		if (index < 0 || index >= getChannelCount())
			return;
		stop();
		setCurIndex(index);
		play();
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A left swipe moves to the next channel when start x minus end x is over 100: for example
		// 300 to 150 gives 150. A right swipe goes back, and vertical motion is ignored.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			willPlayVideo(getCurIndex() + 1);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
			willPlayVideo(getCurIndex() - 1);
		}
		return false;
	}

	/**
	 * Returning true claims the down event; without it the view gets no further events for the
	 * gesture, so no fling is ever reported.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}
}
