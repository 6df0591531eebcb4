/*
 * List adapter for alarm history rows whose details are fetched one row at a time. The first
 * getView for a position inflates the row, hides goImage and asks the shared loader to fetch the
 * entry named by the row's "id" over threadSocket. A HistoryInfoCallBackImpl then fills the text
 * and image and writes "content" back into the row map.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solletix.object.BinList;
import cn.com.ixtator.skyeyesbase.R;

import java.util.HashMap;

public class ImgListAdaperHAlarm extends ImgListAdapter {
    /**
     * One loader instance serves every row of this adapter.
     */
    AsyncHistroryInfoLoader load = new AsyncHistroryInfoLoader();
    AlarmInfoDownloadThread.IThreadSocket threadSocket;

    public ImgListAdaperHAlarm(AlarmInfoDownloadThread.IThreadSocket threadSocket, BinList data, Activity activity) {
        super(data, activity);
        this.threadSocket = threadSocket;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cached view for this position
        View rowView = rowViews.get(position);
        // Inflate and fill the view only if it is not cached yet
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.binlistitem, null);
            TextView firstView = (TextView) rowView.findViewById(R.id.first);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
            ImageView goImage = (ImageView) rowView.findViewById(R.id.goImage);
            goImage.setVisibility(View.GONE);
            firstView.setMaxLines(2);
            HashMap<Object, Object> row = (HashMap<Object, Object>) this.getItem(position);

            String alarmId = row.get("id").toString();
            HistoryInfoCallBackImpl callback = new HistoryInfoCallBackImpl(imageView, firstView, row);

            load.loadHistoryInfo(threadSocket, alarmId, callback);
            // Caching the row means each position triggers at most one load while the cache holds
            // it.
            rowViews.put(position, rowView);
        }
        // return the final view object
        return rowView;
    }

}
