/*
 * Menu adapter that shows each MenuImageItemObject as an icon with a name and highlights one
 * selected position with a background resource. Views are built once per position and cached in
 * rowViews. setFocus changes the selected index and repaints the backgrounds of cached views,
 * while positions built later read selectId in getView.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixtator.skyeyesbase.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuImageAdapter extends BaseAdapter {
    private Activity context;
    protected HashMap<Integer, View> rowViews = new HashMap<Integer, View>();
    private ArrayList<MenuImageItemObject> itemList;
    /**
     * width and height are in dp; getView multiplies them by the screen density to size each icon.
     */
    private int height;
    private int width;
    /**
     * Starts at 0, so the first item is highlighted until setFocus is called.
     */
    private int selectId = 0;
    /**
     * Drawable resource id used as the background of the selected icon.
     */
    private int selectedMenuImg;

    public MenuImageAdapter(Activity context, ArrayList<MenuImageItemObject> items, int width, int height,
            int selectedMenuImg) {
        super();
        this.context = context;
        this.selectedMenuImg = selectedMenuImg;
        this.itemList = items;
        this.height = height;
        this.width = width;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = rowViews.get(position);
        if (rowView == null) {
            float scale = context.getResources().getDisplayMetrics().density;
            rowView = context.getLayoutInflater().inflate(
                    R.layout.default_layoutgroupitem, null);

            ImageView imgView = (ImageView) rowView.findViewById(R.id.itemImage);
            TextView textView = (TextView) rowView.findViewById(R.id.itemText);
            MenuImageItemObject itemObj = itemList.get(position);
            imgView.setImageResource(itemObj.getImgId());
            ViewGroup.LayoutParams para = imgView.getLayoutParams();
            // Example: width 48 at density 1.5 gives 72 pixels; the cast drops any fraction.
            para.width = (int) (width * scale);
            para.height = (int) (height * scale);
            imgView.setLayoutParams(para);
            if (selectId == position) {
                imgView.setBackgroundResource(selectedMenuImg);
            } else {
                // Resource id 0 clears the background, so unselected icons have none.
                imgView.setBackgroundResource(0);
            }
            textView.setText(itemObj.getName());
            rowViews.put(position, rowView);
        }
        // return the final view object
        return rowView;
    }

    /**
     * selId is not checked against getCount; an index with no cached view just leaves all cached
     * icons unselected.
     */
    public void setFocus(int selId) {
        selectId = selId;
        // Only the positions built so far are kept, so their keys are walked.
        for (int i : rowViews.keySet()) {
            View rowView = rowViews.get(i);
            ImageView imgView = (ImageView) rowView.findViewById(R.id.itemImage);
            if (selectId == i) {
                imgView.setBackgroundResource(selectedMenuImg);
            } else {
                imgView.setBackgroundResource(0);
            }
        }
    }

}
