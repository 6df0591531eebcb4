/*
 * Adapter that builds image-and-caption rows from map items keyed name and img, loading the
 * picture through C.readBitmap. Each row is inflated once per position and kept in the inherited
 * rowViews map. Later calls return that cached view and ignore convertView. No scale type is set,
 * so the layout's own applies.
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

public class GridListAdapter extends ListAdapter
{

	private LayoutInflater mInflater;

	public GridListAdapter(BinList data, Activity activity)
	{
		super(activity);
		super.setList(data);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public GridListAdapter(BinMap para, Activity activity)
	{
		super(para, activity);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A cached row is returned unchanged, so later edits to that item's name or img are not
		// reflected.
		View rowView = rowViews.get(position);
		if (rowView == null)
		{
			rowView = mInflater.inflate(R.layout.itemimg, null);
			ImageView image = (ImageView) rowView.findViewById(R.id.itemImage);
			TextView textView = (TextView) rowView.findViewById(R.id.itemText);

			@SuppressWarnings("unchecked")
			HashMap<Object, Object> row = (HashMap<Object, Object>) getItem(position);

			String rsStr = row.get("name").toString();
			textView.setText(rsStr);

			// A null drawable leaves the layout's default image showing.
			Drawable drawable = C.readBitmap(row.get("img").toString());
			if (drawable != null)
				image.setImageDrawable(drawable);
			rowViews.put(position, rowView);
		}
		return rowView;
	}
}
