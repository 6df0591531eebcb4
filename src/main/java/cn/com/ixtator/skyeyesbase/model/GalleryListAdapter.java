/*
 * Gallery adapter that turns each row map of a BinList into a view showing its "name" text and the
 * image loaded from its "img" value. getView builds each position's view once and then keeps it in
 * the inherited rowViews cache, so convertView is never reused.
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

public class GalleryListAdapter extends ListAdapter {
    private LayoutInflater mInflater;

    /**
     * The Activity supplies the layout inflater that getView relies on.
     */
    public GalleryListAdapter(BinList data, Activity activity) {
        super(activity);
        super.setList(data);
        mInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    public GalleryListAdapter(BinMap para, Activity activity) {
        super(para, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cached view for this position
        View rowView = rowViews.get(position);
        // Inflate and fill the view only if it is not cached yet
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.itemimg01, null);
            ImageView image = (ImageView) rowView.findViewById(R.id.itemImage);
            TextView textView = (TextView) rowView.findViewById(R.id.itemText);
            // Each item is a map that must hold "name" and "img"; a missing key fails at
            // toString().
            HashMap<Object, Object> row = (HashMap<Object, Object>) this.getItem(position);
            String rsStr = row.get("name").toString();
            textView.setText(rsStr);

            Drawable drawable = C.readBitmap(row.get("img").toString());

            // If no drawable comes back, the layout's own image stays.
            if (drawable != null) {
                image.setImageDrawable(drawable);
            }
            // FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            rowViews.put(position, rowView);
        }
        // return the final view object
        return rowView;
    }
}
