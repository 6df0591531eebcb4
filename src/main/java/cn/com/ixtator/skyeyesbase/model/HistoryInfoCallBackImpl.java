/*
 * Receives loaded history data for one list row: loadInfo puts the text and image into that row's
 * views and stores the content string in the row's map under "content", so later reads of the row
 * see it.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class HistoryInfoCallBackImpl implements IHistoryInfoCallBack{
    private ImageView imageView;
    private TextView textView;
    private HashMap<Object, Object> map;

    public HistoryInfoCallBackImpl(ImageView imageView,TextView textView,HashMap<Object, Object> map){
        this.imageView = imageView;
        this.textView = textView;
        this.map = map;
    }
    @Override
    public void loadInfo(String infoStr, Drawable imageDrawable, String content) {
        textView.setText(infoStr);
        imageView.setImageDrawable(imageDrawable);
        map.put("content", content);
    }

}
