/*
 * Callback that fills one row once its history info has loaded. The text goes to the TextView and
 * the drawable to the ImageView. The raw content goes into the row map under content, the key
 * ImgListAdapter reads when it renders that row.
 */
package cn.valvonix.x8.model;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class HistoryInfoCallBackImpl implements IHistoryInfoCallBack{
	private ImageView imageView;
	private TextView textView;
	private HashMap<Object, Object> map;
	
	public HistoryInfoCallBackImpl(ImageView imageView ,TextView textView,HashMap<Object, Object> map)
	{
		this.imageView = imageView;
		this.textView = textView;
		this.map = map;
	}

	@Override
	public void loadInfo(String infoStr,Drawable imgDrawable,String content) {
		textView.setText(infoStr);
		imageView.setImageDrawable(imgDrawable);
		map.put("content", content);
	}

}
