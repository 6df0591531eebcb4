/*
 * List adapter for alarm records stored as delimited strings in each row's "content" value.
 * getView inflates a new row on every call and splits the content with C.splitRecord. When that
 * yields exactly five fields, it shows a two-line text and a background image found under the path
 * from fileUtil.getSDPATH().
 */
package cn.com.ixtator.skyeyesbase.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletix.ListAdapter.ListAdapter;
import cn.solletix.object.BinList;
import cn.solletix.object.BinMap;
import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.R;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;

import java.util.HashMap;

public class ImgListAdapter extends ListAdapter {
    private static String tag = "ImgListAdapter";
    private FileUtils fileUtil;

    public ImgListAdapter(BinList data, Activity activity) {
        super(activity);
        super.setList(data);
        // FileUtils is keyed by the app name and supplies the base path for alarm images.
        fileUtil = new FileUtils(IxtatorBaseApp.getAppName());
    }

    public ImgListAdapter(BinMap para, Activity activity) {
        super(para, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = rowViews.get(position);
        // The row view is always inflated anew
        View rowView = activity.getLayoutInflater().inflate(R.layout.binlistitem, null);
        TextView firstView = (TextView) rowView.findViewById(R.id.first);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);

        firstView.setMaxLines(2);
        HashMap<Object, Object> row = (HashMap<Object, Object>) this.getItem(position);

        String rsStr = row.get("content").toString();
        String[] rs = C.splitRecord(rsStr);
        // Records with any other field count leave the row's text and image as laid out.
        if (rs.length == 5) {
            // Example: fields a,b,c,d,e give "【通道b】 d" on the first line and "c" on the second.
            firstView.setText(String.format("【通道%s】 %s\n%s", rs[1], rs[3], rs[2]));
            imageView.setBackgroundDrawable(Drawable.createFromPath(fileUtil.getSDPATH() + C.getAlarmImageName(rs[0], 72, 72)));
        }
        rowViews.put(position, rowView);
        return rowView;
    }
}
