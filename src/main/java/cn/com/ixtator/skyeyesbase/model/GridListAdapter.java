/*
 * Builds grid cells from a BinList of row maps, each with a "name" label and an image read from
 * its "img" value. getView inflates and fills a cell once per position and keeps it in the
 * inherited rowViews cache. Later calls return the cached cell, so changes to a row map after its
 * first display do not show.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletix.ListAdapter.ListAdapter;
import cn.solletix.object.BinList;
import cn.solletix.object.BinMap;
import cn.com.ixtator.skyeyesbase.R;
import cn.com.ixtator.skyeyesbase.comm.C;

import java.util.HashMap;

public class GridListAdapter extends ListAdapter {
    /**
     * Protected so subclasses can inflate their own layouts; only the BinList constructor sets it.
     */
    protected LayoutInflater mInflater;

    public GridListAdapter(BinList data, Activity activity) {
        super(activity);
        super.setList(data);
        mInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    public GridListAdapter(BinMap para, Activity activity) {
        super(para, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cached view for this position
        View rowView = rowViews.get(position);
        // Inflate and fill the view only if it is not cached yet
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.itemimg, null);
            ImageView image = (ImageView) rowView.findViewById(R.id.itemImage);
            TextView textView = (TextView) rowView.findViewById(R.id.itemText);
            HashMap<Object, Object> row = (HashMap<Object, Object>) this.getItem(position);
            String rsStr = row.get("name").toString();
            textView.setText(rsStr);

            Drawable drawable = C.readBitmap(row.get("img").toString());

            // A null drawable leaves the image the layout defines, and the image keeps the
            // layout's scale type.
            if (drawable != null) {
                image.setImageDrawable(drawable);
            }
            rowViews.put(position, rowView);
        }
        // return the final view object
        return rowView;
    }
}
