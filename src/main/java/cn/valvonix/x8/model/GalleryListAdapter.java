/*
 * Adapter that builds image-and-caption rows from map items keyed name and img, loading the
 * picture through C.readBitmap and stretching it to fill. Each row is built once per position and
 * stored in the inherited rowViews map. Later calls return that cached view and ignore
 * convertView.
 */
package cn.valvonix.x8.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletix.ListAdapter.ListAdapter;
import cn.solletix.object.BinList;
import cn.solletix.object.BinMap;
import cn.valvonix.x8.R;
import cn.valvonix.x8.comm.C;

import java.util.HashMap;

public class GalleryListAdapter extends ListAdapter
{

	private LayoutInflater mInflater;

	public GalleryListAdapter(BinList data, Activity activity)
	{
		super(activity);
		super.setList(data);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public GalleryListAdapter(BinMap para, Activity activity)
	{
		super(para, activity);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A cached row is returned unchanged, so its caption and image show the item as it was
		// when the row was first built.
		View rowView = rowViews.get(position);
		if (rowView == null)
		{
			rowView = mInflater.inflate(R.layout.itemimg01, null);
			ImageView image = (ImageView) rowView.findViewById(R.id.itemImage);
			TextView textView = (TextView) rowView.findViewById(R.id.itemText);

			@SuppressWarnings("unchecked")
			HashMap<Object, Object> row = (HashMap<Object, Object>) getItem(position);

			String rsStr = row.get("name").toString();
			textView.setText(rsStr);

			// A null drawable leaves the layout's own image in place. The FIT_XY scale type is set
			// either way.
			Drawable drawable = C.readBitmap(row.get("img").toString());
			if (drawable != null)
				image.setImageDrawable(drawable);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			rowViews.put(position, rowView);
		}
		return rowView;
	}
}
