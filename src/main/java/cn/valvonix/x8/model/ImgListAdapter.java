/*
 * Adapter that renders each alarm history row from the record in its content key, split by
 * C.splitRecord. A five-field record becomes a two-line caption plus a background image from the
 * app's cache folder, named from the first field at 72 by 72.
 */
package cn.valvonix.x8.model;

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
import cn.valvonix.x8.R;
import cn.valvonix.x8.comm.C;

import java.util.HashMap;

public class ImgListAdapter extends ListAdapter {

	private static String tag ="ImgListAdapter";
	private FileUtils fileUtil; 
	public ImgListAdapter(BinList data, Activity activity) {
		super(activity);
		super.setList(data);
		fileUtil = new FileUtils(C.cachePath);
	}

	public ImgListAdapter(BinMap para, Activity activity) {
		super(para, activity);
		fileUtil = new FileUtils(C.cachePath);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = rowViews.get(position);
		View rowView;
		// A fresh row is inflated on every call, so the rowViews entry is overwritten each time
		// rather than reused.
		rowView = activity.getLayoutInflater().inflate(
				R.layout.binlistitem, null);
		TextView firstView = (TextView) rowView.findViewById(R.id.first);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
		// Two lines fit the caption, which puts a newline before the third field.
		firstView.setMaxLines(2);
		@SuppressWarnings("unchecked")
		HashMap<String, String> row = (HashMap<String, String>) getItem(position);

		String rsStr = row.get("content").toString();
		String[] rs = C.splitRecord(rsStr);
		// For fields a,b,c,d,e the caption reads 【通道b】 d, then c on the next line. Records with
		// any other field count keep the layout's empty text and image.
		if (rs.length == 5) {
			firstView.setText(String.format("【通道%s】 %s\n%s", rs[1], rs[3], rs[2]));

			// The path is the cache folder's SD root plus C.getAlarmImageName of the first field.
			// createFromPath returns null when the file is missing, which clears the background.
			Drawable imagDrawable = Drawable.createFromPath(fileUtil.getSDPATH()
					+ C.getAlarmImageName(rs[0], 72, 72));
			imageView.setBackgroundDrawable(imagDrawable);
		}

		rowViews.put(position, rowView);
		return rowView;
	}
}
