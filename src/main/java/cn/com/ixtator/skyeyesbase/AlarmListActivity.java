/*
 * Shows a paged, scrollable list of alarm records. On creation, load builds a list view with an
 * overlaid empty-state label and calls loadData, which fetches the full id array off the UI thread
 * and then shows the first page. Scroll callbacks track the last visible row. When the user starts
 * dragging at the bottom while fewer rows than ids are shown, loadMoreData appends the next page
 * of ids to the shared list and notifies the adapter. Socket replies arrive through handler, where
 * a login reply sends the same history request.
 */
package cn.com.ixtator.skyeyesbase;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletix.ListAdapter.ListAdapter;
import cn.solletix.object.BinList;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.AlarmInfoDownloadThread;
import cn.com.ixtator.skyeyesbase.model.AppSocket;
import cn.com.ixtator.skyeyesbase.model.ImgListAdaperHAlarm;
import cn.com.ixtator.skyeyesbase.model.RequstThread;

public abstract class AlarmListActivity extends AbsActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		RequstThread.IProcessControl, AlarmInfoDownloadThread.IThreadSocket {
	private static final String tag = "AlarmListActivity";
	protected ListView listView;
	protected ListAdapter adapter;
	protected TextView noText;
	/**
	 * Every alarm id returned by the server; pages are sliced from it by index.
	 */
	protected String[] idList;
	protected BinList list = new BinList();
	protected int page = 0;
	protected int pageSize = 5;
	/**
	 * Position just past the last visible row, so it equals the adapter count when the final row
	 * is on screen.
	 */
	protected int visibleLastIndex = 0;
	protected int visibleItemCount = 0;
	/**
	 * Length of idList, used to decide whether more pages remain.
	 */
	protected int dataSize = 0;

	/**
	 * Resets paging and reloads the id list for a window from 30 before now to a fixed end date,
	 * then shows the first page. The request blocks on the socket, so it runs on its own thread
	 * and the result is shown on the UI thread.
	 */
	protected void loadData() {
		page = 0;
		dataSize = 0;
		list.clear();
		new Thread(new Runnable() {
			public void run() {
				AppSocket client = new AppSocket();
				idList = client.requestHistoryAlarmList(
						Utils.getBeforeAfterDate(Utils.getNowStr("yyyy-MM-dd HH:mm:ss"),
								-30), Utils.getBeforeAfterDate("", 24,
								11, "yyyy-MM-dd HH:mm:ss"), 6);
				runOnUiThread(new Runnable() {
					public void run() {
						if (idList == null) {
							noText.setVisibility(View.VISIBLE);
						} else {
							dataSize = idList.length;
							loadMoreData();
						}
					}
				});
			}
		}).start();
	}

	protected void loadMoreData() {
		if (dataSize == 0)
			this.noText.setVisibility(View.VISIBLE);
		else
			this.noText.setVisibility(View.GONE);
		if (idList == null)
			return;
		BinList tempList = new BinList();
		// Slices one page of ids: with pageSize 5 and page 1 this reads indices 5 to 9, stopping
		// early at the array end, so 7 ids yield indices 5 and 6.
		for (int i = page * pageSize; i < (page + 1) * pageSize
				&& i < idList.length; i++) {
			// Only ids exactly 36 characters long become rows; others are skipped but still count
			// toward dataSize.
			if (idList[i].length() == 36)
				tempList.put(false, "id", idList[i]);
		}
		Log.d(tag, "listsize=" + tempList.size());
		list.append(tempList);
		adapter.notifyDataSetChanged();
		// Advanced after appending so the next call reads the following slice.
		page++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IxtatorBaseApp.cancelNotification(R.drawable.ic_launcher);
		super.setTitle("报警信息");
		this.load();
	}

	@Override
	protected void load() {
		// The adapter below is built with this list, and loadMoreData appends to this same field
		// before notifying the adapter.
		this.list = new BinList();
		this.content.setBackgroundColor(this.getResources().getColor(
				android.R.color.black));

		this.listView = new ListView(this);
		this.adapter = new ImgListAdaperHAlarm(this, list, this);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		this.content.addView(this.listView);
		this.noText = new TextView(this);
		this.noText.setText("无报警记录");
		this.noText.setTextSize(24);
		this.noText.setGravity(Gravity.CENTER);
		this.noText.setVisibility(View.GONE);
		final float scale = this.getResources().getDisplayMetrics().density;
		this.noText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the list view so the label can cover it when there are no records.
		this.content.addView(this.noText);
		loadData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
		if (totalItemCount == list.size() + 1) {
			Toast.makeText(this, "加载完成", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d(tag, "onScrollStateChanged");
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;
		Log.d(tag, "" + (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
		Log.d(tag, "" + (visibleLastIndex == lastIndex));
		Log.d(tag, "" + (adapter.getCount() < dataSize));
		Log.d(tag, "------------------------");
		// Example: 5 rows shown, first visible 2 and 3 visible gives visibleLastIndex 5, equal to
		// lastIndex 5; with dataSize 12 the next page loads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& visibleLastIndex == lastIndex
				&& adapter.getCount() < dataSize) {
			Log.d(tag, "loadMoreData");
			loadMoreData();
		}
	}

	@Override
	public void handler(Message msg) {
		switch (ASocketApp.REQUST.valueOf(msg.what)) {
		case cmdLogin:
			// Sends the same history request as loadData, through requestObj, once a login reply
			// arrives.
			requestObj.requst(ASocketApp.REQUST.cmdHistoryAlarmList, new Object[] {
					Utils.getBeforeAfterDate(
							Utils.getNowStr("yyyy-MM-dd HH:mm:ss"), -30),
					Utils.getBeforeAfterDate("", 24, 11,
							"yyyy-MM-dd HH:mm:ss"), 6 });
			break;
		case cmdHistoryAlarmList:
			Log.d(tag, "cmdHistoryAlarmList=" + msg.obj);
			break;
		default:
			Log.d(tag, (String) msg.obj);
			break;
		}
	}

}
