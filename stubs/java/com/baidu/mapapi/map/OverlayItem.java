package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in of the Baidu map SDK's overlay item, so the project's map code runs without the SDK:
 * one marker at a point, with a title, a snippet and its own marker drawable.
 */
public class OverlayItem {
	private GeoPoint mPoint;
	private String mTitle;
	private String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setGeoPoint(GeoPoint point) {
		mPoint = point;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
