/*
 * Single-method callback interface that receives a loaded Drawable.
 */
package cn.solletix.AsyncImageLoader;

import android.graphics.drawable.Drawable;

public interface ImageCallback {
	public void imageLoaded(Drawable imageDrawable);
}
