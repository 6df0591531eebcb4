/*
 * Lists alarm history fetched from a socket server. load builds a list view and a hidden
 * empty-state text, then loadData resets paging and sends a login request through
 * RequstDialogThread. Replies arrive in handler, which acts as a chain: a login reply triggers the
 * history request, and that reply is split into ids that set dataSize before loadMoreData runs.
 * Any other reply code is shown as a toast. Tapping an item that carries a "content" entry opens
 * AlarmHistoryInfoActivity with that text.
 */
package cn.valvonix.x8;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletix.object.BinList;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.AppSocket;
import cn.com.ixtator.skyeyesbase.model.ImgListAdaperHAlarm;
import cn.com.ixtator.skyeyesbase.model.RequstDialogThread;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.HrivCIISockectClient;

import java.util.Calendar;
import java.util.HashMap;

public class AlarmListActivity extends
		cn.com.ixtator.skyeyesbase.AlarmListActivity {
	private static final String tag = "AlarmListActivity";

	@Override
	protected void load() {
		setHeadText("报警信息");
		client = new HrivCIISockectClient();
		footer.setVisibility(View.VISIBLE);
		list = new BinList();
		listView = new ListView(this);
		content.addView(listView);
		root.setBackgroundColor(Color.WHITE);
		noText = new TextView(this);
		noText.setText("无报警记录");
		noText.setTextSize(24);
		noText.setGravity(Gravity.CENTER);
		noText.setVisibility(View.GONE);
		float density = super.getResources().getDisplayMetrics().density;
		// Filling the parent lets the centred empty-state text sit in the middle of the content
		// area.
		noText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.FILL_PARENT));
		content.addView(noText);
		loadData();
	}

	@Override
	protected void loadData() {
		// Paging state and the list are reset so a reload starts from page 0 with no stale items.
		page = 0;
		dataSize = 0;
		list.clear();
		adapter = new ImgListAdaperHAlarm(this, list,this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// Each load makes a new request thread bound to client, and its replies come back through
		// handler.
		requestObj = new RequstDialogThread(this, this, client);
		requestObj.requst(REQUST.cmdLogin,
				new String[] { C.getSerializeValue("UserName", ""),
						C.getSerializeValue("UserPwd", "") });
	}


	@Override
	public void handler(final Message msg) {
		Log.d(tag, "AlarmReportListActivity="
				+ REQUST.valueOf(msg.what));
		try {
			switch (REQUST.valueOf(msg.what)) {
			case cmdLogin:
				// The history request passes 0xff, a start of 30 default units of
				// getBeforeAfterDate before now, an end 24 hours ahead, and 6.
				requestObj.requst(REQUST.cmdHistoryAlarmList, new Object[] {
						0xff,
						Utils.getBeforeAfterDate(
								Utils.getNowStr("yyyy-MM-dd HH:mm:ss"),
								-30),
						Utils.getBeforeAfterDate("", 24, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm:ss"),
						6 });
				break;

			case cmdHistoryAlarmList:
					Log.d(tag, "AlarmReportListActivity="
							+ msg.obj);
				requestObj.closeSocket();
				// The reply is a ';'-separated id list. The socket is closed before parsing, so
				// this session ends here.
				// An empty reply holds no ids, so noText is shown.
				idList=AppSocket.splitIdList((String) msg.obj);
				if (idList == null) {
					noText.setVisibility(View.VISIBLE);	
				}else{
					// dataSize holds the total number of ids returned, e.g. a reply listing three
					// ids gives 3.
					dataSize=idList.length;
					// loadMoreData changes views, so it is posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							loadMoreData();
						}
					});
				}
				break;

			default:
				// A reply code other than login or history list has its message text shown as a
				// long toast.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(AlarmListActivity.this,
								(String) msg.obj, Toast.LENGTH_LONG).show();
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(tag, e.toString());
			// Any exception closes the socket and ends the request chain without showing anything
			// to the user.
			requestObj.closeSocket();
			return;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(tag, "onItemClick");
		// An item without "content" has not been filled from the server yet, so a loading toast
		// appears instead.
		if (((HashMap<String, Object>) parent.getAdapter()
				.getItem(position)).containsKey("content")) {
			String content = ((HashMap<String, Object>) parent
					.getAdapter().getItem(position)).get("content").toString();
			Intent intent = new Intent();
			intent.setClass(this, AlarmHistoryInfoActivity.class);
			intent.putExtra(IxtatorBaseApp.INTENT.OBJ.toString(), content);
			startActivity(intent);
		} else
			Toast.makeText(this, "服务器数据正在加载", Toast.LENGTH_LONG).show();
	}

	@Override
	public ASocketApp initLoginSocketClient() {
		ASocketApp threadClient = new HrivCIISockectClient();
    	try {
			// A client is returned only when login succeeds; a failed login or an exception
			// returns null.
			if(threadClient.login(0, C.getSerializeValue("UserName"),C.getSerializeValue("UserPwd"), false))return threadClient;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
	}

}
