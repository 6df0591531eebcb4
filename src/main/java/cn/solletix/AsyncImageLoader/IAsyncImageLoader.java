/*
 * Interface for loading a Drawable from an image URL, taking a callback and an ITransmit object on
 * each call.
 */
package cn.solletix.AsyncImageLoader;

import android.graphics.drawable.Drawable;

import cn.solletix.transmit.ITransmit;

public interface IAsyncImageLoader {

	public abstract void setRootPath(String rootPath);

	public abstract Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback, ITransmit transmit);

}
