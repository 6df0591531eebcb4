/*
 * Draws no map. Keeps the centre and zoom set through its controller, posts status changes to the
 * main looper, and places child views by a linear scale of 256·2^zoom pixels per 360 degrees. On
 * touch up it offers the tap to each overlay in turn until one returns true: the nearest item
 * within 20 pixels, or else the map point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the Baidu map SDK's map view, so the project's map code runs without the SDK (the
 * real one is a renderer behind a key service). It draws no map: it keeps the centre and zoom set
 * through its controller, its overlays and the views added at map points (placed by a plain
 * linear projection), tells its status listener of centre/zoom changes on the main looper, and
 * hands a tap (touch up) to its overlays: onTap(index) for the nearest item within TAP_RADIUS
 * pixels, otherwise onTap(point, mapView).
 */
public class MapView extends ViewGroup {
	/** 点中覆盖物的距离（像素） */
	static final int TAP_RADIUS = 20;

	private MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private float mZoom = 12;
	boolean mClickEnabled = true;
	private List<ItemizedOverlay> mOverlays = new ArrayList<ItemizedOverlay>();
	private MKMapStatusChangeListener mStatusListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public float getZoomLevel() {
		return mZoom;
	}

	public List<ItemizedOverlay> getOverlays() {
		return mOverlays;
	}

	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	/**
	 * 由 MapController 调用；中心或级别变了才通知，通知在主线程稍后送达（同真实引擎）
	 */
	void setMapStatus(GeoPoint center, float zoom) {
		boolean changed = zoom != mZoom || center.getLatitudeE6() != mCenter.getLatitudeE6()
				|| center.getLongitudeE6() != mCenter.getLongitudeE6();
		mCenter = center;
		mZoom = zoom;
		if (changed) {
			requestLayout();
			final MKMapStatus status = new MKMapStatus();
			status.targetGeo = center;
			status.zoom = zoom;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mStatusListener != null) {
						mStatusListener.onMapStatusChange(status);
					}
				}
			});
		}
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * 释放地图：丢弃未送达的状态通知
	 */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mStatusListener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("map_center_lat", mCenter.getLatitudeE6());
		outState.putInt("map_center_lon", mCenter.getLongitudeE6());
		outState.putFloat("map_zoom", mZoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		setMapStatus(new GeoPoint(savedInstanceState.getInt("map_center_lat"),
				savedInstanceState.getInt("map_center_lon")), savedInstanceState.getFloat("map_zoom"));
	}

	/** 每 1E6 分之一度的像素数 */
	private double scale() {
		return 256 * Math.pow(2, mZoom) / 360 / 1E6;
	}

	private int toPixelX(GeoPoint p) {
		return (int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - mCenter.getLongitudeE6()) * scale());
	}

	private int toPixelY(GeoPoint p) {
		return (int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - mCenter.getLatitudeE6()) * scale());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mClickEnabled) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tap(event.getX(), event.getY());
		}
		return true;
	}

	private void tap(float x, float y) {
		GeoPoint pt = new GeoPoint((int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2) / scale()),
				(int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2) / scale()));
		for (ItemizedOverlay overlay : new ArrayList<ItemizedOverlay>(mOverlays)) {
			int hit = -1;
			double best = TAP_RADIUS;
			List<OverlayItem> items = overlay.getAllItem();
			for (int i = 0; i < items.size(); i++) {
				double d = Math.hypot(toPixelX(items.get(i).getPoint()) - x, toPixelY(items.get(i).getPoint()) - y);
				if (d <= best) {
					best = d;
					hit = i;
				}
			}
			boolean handled = hit >= 0 ? overlay.onTap(hit) : overlay.onTap(pt, this);
			if (handled) {
				return;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 把子 View 放在其 LayoutParams 的地理点上，加偏移，按 alignment 对齐
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = toPixelX(lp.point) + lp.x;
			int top = toPixelY(lp.point) + lp.y;
			int hGravity = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vGravity = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (hGravity == Gravity.CENTER_HORIZONTAL) {
				left -= w / 2;
			} else if (hGravity == Gravity.RIGHT) {
				left -= w;
			}
			if (vGravity == Gravity.CENTER_VERTICAL) {
				top -= h / 2;
			} else if (vGravity == Gravity.BOTTOM) {
				top -= h;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	/**
	 * 放在地图某点上的子 View 的布局参数
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
