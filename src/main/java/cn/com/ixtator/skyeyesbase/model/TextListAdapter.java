/*
 * List adapter that shows each item's "content" value in a TextView limited to two lines, inflated
 * from the itemtext layout for every row.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solletix.ListAdapter.ListAdapter;
import cn.solletix.object.BinList;
import cn.solletix.object.BinMap;
import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.R;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;

import java.util.HashMap;

public class TextListAdapter extends ListAdapter {
    private static String tag = "TextListAdapter";
    private FileUtils fileUtil;

    public TextListAdapter(BinList data, Activity activity) {
        super(activity);
        super.setList(data);
        // fileUtil is set only by this constructor; the BinMap constructor leaves it null.
        fileUtil = new FileUtils(IxtatorBaseApp.getAppName());
    }

    public TextListAdapter(BinMap para, Activity activity) {
        super(para, activity);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = rowViews.get(position);
        RelativeLayout rowView = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.itemtext, null);
        TextView firstView=(TextView)rowView.findViewById(R.id.itemText);
        firstView.setMaxLines(2);
        // Each item must be a HashMap with a non-null "content" entry, which is shown as its
        // toString text.
        String rsStr=((HashMap) getItem(position)).get("content").toString();
        firstView.setText(rsStr);
        // Stores the row in rowViews under its position, replacing any earlier row for that
        // position.
        rowViews.put(position, rowView);
        return rowView;
    }
}
