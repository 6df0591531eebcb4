/*
 * Android screen that lists entry and exit alarm records for a chosen time range. The range comes
 * from a preset spinner or from two read-only date-time fields. The search button checks the range
 * and calls loadData, which resets the list and logs in through a RequstDialogThread. handler then
 * chains the history request off the login reply and turns the reply into an id array.
 * loadMoreData binds that array to the adapter one page at a time. sTime and eTime are static, so
 * they are shared by every instance while the process lives.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletix.control.DateTimePickerDialog;
import cn.solletix.object.BinList;
import cn.solletix.utils.AndroidUtils;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.AppSocket;
import cn.com.ixtator.skyeyesbase.model.ImgListAdaperHAlarm;
import cn.com.ixtator.skyeyesbase.model.RequstDialogThread;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.HrivCIISockectClient;
import cn.valvonix.x8.model.AgentApplication;

import java.util.Calendar;
import java.util.HashMap;

public class HistoryAlarmListActivity extends cn.com.ixtator.skyeyesbase.AlarmListActivity {

	private static String tag = "HistoryAlarmListActivity";
	/**
	 * Held as "yyyy-MM-dd HH:mm"; ":00" is appended for seconds whenever it is compared or sent.
	 */
	private static String sTime = "";
	private static String eTime = "";
	private static int aStyle = 8;
	private LinearLayout paraLayout;
	private EditText sTimeText;
	private EditText eTimeText;
	private Button searchBtn;
	private Button paraCloseBtn;
	private Spinner styleSpinner;
	
	@Override
	protected void loadMoreData() {
		// Takes the slice from page*pageSize up to the next page boundary, capped by
		// idList.length; with pageSize 10 and 25 ids, page 2 yields ids 20 to 24. Each entry holds
		// only an "id", so onItemClick will not open it until a "content" key is present.
		BinList tempList = new BinList();
		for (int i = page * pageSize; i < (page + 1) * pageSize
				&& i < idList.length; i++) {
			tempList.put(false, "id", idList[i]);
		}
		Log.d(tag, "listsize=" + tempList.size());
		adapter.appendItem(tempList);
		adapter.notifyDataSetChanged();
		// Moved on only after the append, so the next call takes the following slice.
		page++;
	}

	@Override
	protected void load() {
		setHeadText("出入记录");
		LinearLayout contentView = (LinearLayout)getLayoutInflater().inflate(R.layout.historyalarmlistlayout,null);
		content.addView(contentView);
		paraLayout = (LinearLayout)contentView.findViewById(R.id.paraLayout);
		sTimeText = (EditText)contentView.findViewById(R.id.sTimeText);
		eTimeText = (EditText)contentView.findViewById(R.id.eTimeText);
		searchBtn = (Button)contentView.findViewById(R.id.searchBtn);
		paraCloseBtn = (Button)contentView.findViewById(R.id.paraCloseBtn);
		styleSpinner = (Spinner)contentView.findViewById(R.id.styleSpinner);
		listView = (ListView)contentView.findViewById(R.id.alarmListView);
		
		// Without a held range, the default runs from midnight today to now.
		if (sTime == "")
			sTime = Utils.getNowStr("yyyy-MM-dd") + " 00:00";
		if (eTime == "")
			eTime = Utils.getBeforeAfterDate("", 0, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm");
		// Read-only, so these values change only through the picker dialogs opened in ViewOnClick.
		AndroidUtils.setEditTextReadOnly(sTimeText);
		AndroidUtils.setEditTextReadOnly(eTimeText);
		sTimeText.setText(sTime);
		eTimeText.setText(eTime);
		sTimeText.setOnClickListener(new ViewOnClick());
		eTimeText.setOnClickListener(new ViewOnClick());
		searchBtn.setOnClickListener(new ViewOnClick());
		paraCloseBtn.setOnClickListener(new ViewOnClick());
		paraCloseBtn.setVisibility(View.GONE);
		
		ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,new String[]{"最近一小时","最近三小时","今天","最近三天"});
		spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		styleSpinner.setAdapter(spinneradapter);
		// Index 2 is "today", which matches the default range set above from midnight to now. It is
		// laid out at once, before the listener is set, so a kept range is not reset to it.
		styleSpinner.setSelection(2, false);
		styleSpinner.setOnItemSelectedListener(new OnItemViewSelectedListener());
		
		// RequstDialogThread in loadData sends its requests through this client.
		client = new HrivCIISockectClient();
		footer.setVisibility(View.VISIBLE);
		list = new BinList();
		root.setBackgroundColor(Color.WHITE);
		// Added hidden; handler shows it when the history reply holds no ids.
		noText = new TextView(this);
		noText.setText("无报警记录");
		noText.setTextSize(24);
		noText.setGravity(Gravity.CENTER);
		noText.setVisibility(View.GONE);
		float density = getResources().getDisplayMetrics().density;
		noText.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		content.addView(noText);
		// Runs the first query with the range shown in the fields.
		loadData();
	}

	@Override
	protected void loadData() {
		// Starts a fresh query: paging, count, list and the no-records text are reset and a new
		// adapter is bound before logging in again.
		page = 0;
		dataSize = 0;
		list.clear();
		noText.setVisibility(View.GONE);
		// A fresh adapter over the cleared list drops every page from the earlier query.
		adapter = new ImgListAdaperHAlarm(this, list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// Each query gets its own request thread; its replies reach handler with msg.what set to a
		// REQUST value.
		requestObj = new RequstDialogThread(this, this, client);
		requestObj.requst(REQUST.cmdLogin, new String[] {
				C.getSerializeValue("UserName", ""),
				C.getSerializeValue("UserPwd", "") });
	}

	@Override
	public void handler(Message msg) {
		Log.d(tag, "AlarmReportListActivity="
				+ REQUST.valueOf(msg.what));
		try {
			switch (REQUST.valueOf(msg.what)) {
			case cmdLogin:
				// The history request is sent only after login succeeds. Seconds are added, so
				// "yyyy-MM-dd HH:mm" goes out as "yyyy-MM-dd HH:mm:00".
				requestObj.requst(REQUST.cmdHistoryAlarmList, new Object[] {
						255, sTime + ":00", eTime + ":00", 8 });
				return;
			case cmdHistoryAlarmList:
				Log.d(tag, "AlarmReportListActivity="
						+ msg.obj);
				// Closed before parsing, since no further request follows the id list.
				requestObj.closeSocket();
				// An empty reply holds no ids, so the no-records text is shown.
				idList = AppSocket.splitIdList((String) msg.obj);
				if (idList == null) {
					noText.setVisibility(View.VISIBLE);
					return;
				}
				// dataSize holds the total id count, while page tracks how many slices are shown.
				dataSize = idList.length;
				// loadMoreData changes the adapter, so it runs on the UI thread; this shows the
				// first page.
				runOnUiThread(new Runnable() {
					public void run() {
						loadMoreData();
					}
				});
				return;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(tag, e.toString());
			requestObj.closeSocket();
			return;
		}
		// any other response is shown to the user as an error message
		requestObj.closeSocket();
		// msg.obj is taken as the error text.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(HistoryAlarmListActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(tag, "onItemClick");
		// Only items that already carry "content" open the detail screen, which receives that
		// string as its OBJ extra; other items show a still-loading message.
		if (((HashMap)parent.getAdapter().getItem(position)).containsKey("content")) {
			String content = ((HashMap)parent.getAdapter().getItem(position)).get("content").toString();
			Intent intent = new Intent();
			intent.setClass(this, AlarmHistoryInfoActivity.class);
			intent.putExtra(IxtatorBaseApp.INTENT.OBJ.toString(), content);
			startActivity(intent);
		} else
			Toast.makeText(HistoryAlarmListActivity.this, "服务器数据正在加载",
					Toast.LENGTH_LONG).show();
	}

	@Override
	public ASocketApp initLoginSocketClient() {
		// A separate client logged in with the stored credentials; a refused login or any
		// exception gives null.
		ASocketApp threadClient = new HrivCIISockectClient();
		try {
			if (threadClient.login(0, C.getSerializeValue("UserName"), C
					.getSerializeValue("UserPwd"), false)) {
				return threadClient;
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private final class OnItemViewSelectedListener implements AdapterView.OnItemSelectedListener{   
	    public void onItemSelected(AdapterView<?> parent, View view,   
	            int position, long id) {   
	        // Presets: 0 is the last hour, 1 the last three hours, 2 today from midnight, 3
	        // midnight three days back, and each ends now. Picking one only fills the fields; the
	        // search button runs the query.
	        switch(position) {
	        	case 0: 
	        		sTime = Utils.getBeforeAfterDate("", -1, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm");
	        		eTime = Utils.getBeforeAfterDate("", 0, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm");
	        		break;
	        	case 1:
	        		sTime = Utils.getBeforeAfterDate("", -3, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm");
	        		eTime = Utils.getBeforeAfterDate("", 0, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm");
	        		break;
	        	case 2:
	        		sTime = Utils.getNowStr("yyyy-MM-dd") + " 00:00";
	        		eTime = Utils.getBeforeAfterDate("", 0, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm");
	        		break;
	        	case 3:
	        		sTime = Utils.getBeforeAfterDate("", -3, Calendar.DAY_OF_MONTH, "yyyy-MM-dd") + " 00:00";
	        		eTime = Utils.getBeforeAfterDate("", 0, Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH:mm");
	        		break;
	        	default:
	        		// Any other position leaves the range unchanged.
	        		return;
	        }
	        sTimeText.setText(sTime);
	        eTimeText.setText(eTime);
	    }   
	  
	    public void onNothingSelected(AdapterView<?> parent) {   
	          
	    }   
	}
	
	private final class ViewOnClick implements View.OnClickListener {

		public void onClick(View v) {
			DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(
					HistoryAlarmListActivity.this, "yyyy-MM-dd HH:mm");
			switch (v.getId()) {
			case R.id.sTimeText:
				// The picker writes its result into the given field and starts from the stored
				// value.
				dateTimePicKDialog.dateTimePicKDialog(sTimeText, 0, sTime);
				break;
			case R.id.eTimeText:
				dateTimePicKDialog.dateTimePicKDialog(eTimeText, 0, eTime);
				break;
			case R.id.searchBtn:
				// Read back from the fields, since the pickers or presets may have changed them.
				sTime = sTimeText.getText().toString();
				eTime = eTimeText.getText().toString();	
				// Only a result of -1 reloads; any other result shows the start-not-before-end
				// message and keeps the current list.
				int rvalue = Utils.compareDate(sTime + ":00", eTime + ":00");
				if (rvalue != -1)
					Toast.makeText(AgentApplication.getAppContext(), "开始时间不能大于或等于结束时间！", Toast.LENGTH_LONG).show();
				else				
					loadData();
				break;
			}
		}
		
	}
	
}
