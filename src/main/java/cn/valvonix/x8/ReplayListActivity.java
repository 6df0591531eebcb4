/*
 * Playback-list screen built on a base replay activity. load builds a grid together with a
 * read-only start-time field and a recording-length spinner. A grid click records the chosen index
 * and start time, then starts playback if the equipment is online. The length is kept in timeLen
 * as seconds, mapped to and from the spinner's one-to-eight-minute entries.
 */
package cn.valvonix.x8;

import java.util.Calendar;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.solletix.utils.AndroidUtils;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.model.GridListAdapter;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.HrivCIISocketChannelClient;

/**
 * 回放列表
 *
 */
public class ReplayListActivity extends cn.com.ixtator.skyeyesbase.ReplayListActivity {

	private static final String tag="ReplayListActivity";

	@Override
	protected void addMenu() {
		equitID=C.getSerializeValue("UserName");
		setChannelName(HrivCIIService.getCurrentEquitChannelName());
		super.addMenu();
	}

	/**
	 * 回放列表
	 */
	public void load()
	{
		head.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
		root.setBackgroundResource(0);
		LinearLayout li=(LinearLayout) getLayoutInflater().inflate(R.layout.replaylistlayout, null);
		content.addView(li);
		// A default start time is computed, with an offset of -1 in hours, only when none is held
		// yet. Later loads keep the previous value.
		if(startTime==""){ //初始化时间
			startTime=Utils.getBeforeAfterDate("", -1,Calendar.HOUR_OF_DAY);
		}
		timeText=(EditText)li.findViewById(R.id.timeText);
		timeText.setText(startTime);
		//弹出dateTime框
		timeText.setOnClickListener(new DateTimeOnClick());
		// The field is read-only, so the time changes only through the dialog opened by
		// DateTimeOnClick.
		AndroidUtils.setEditTextReadOnly(timeText);
		//设置录像长度
		lenthSpinner=(Spinner)li.findViewById(R.id.lenthSpinner);
		ArrayAdapter<String> spinneradapter=new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, 
				new String[]{"1 分钟","2 分钟","3 分钟","4 分钟","5 分钟","6 分钟","7 分钟","8 分钟"});		

		spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lenthSpinner.setAdapter(spinneradapter);
		lenthSpinner.setVisibility(View.VISIBLE);
		// Maps seconds back to a spinner index: 180 gives (180-1)/60 = 2, the "3 分钟" entry. Zero
		// or less selects the first entry.
		lenthSpinner.setSelection(timeLen>0 ? (timeLen-1)/60 : 0);

		lenthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Index 4 stores 300 seconds, which the selection formula in load turns back into
				// index 4.
				timeLen=(position+1)*60;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gridview=(GridView)li.findViewById(R.id.gridview);	 
		adapter=new GridListAdapter(dataList, this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
					View view,//The view within the AdapterView that was clicked
					int position,//The position of the view in the adapter
					long id//The row id of the item that was click
					) {    
				setPlayLayout(String.valueOf(position));
			}
		});

	}

	@Override
	public void setPlayLayout(String position) {

		setCurIndex(Integer.parseInt(position));
		// The start time is read from the field at click time, so playback uses whatever the date
		// dialog last set.
		startTime=timeText.getText().toString();
		// When offline, the list layout stays and only a toast is shown.
		if(C.isEquitmentOnLine()){
				setContentView(main);
				play();
				isListLayout=false;
		}else{
			Toast.makeText(this, "网络已断开，请检查网络！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean Login() {
		setClient(new HrivCIISocketChannelClient(this));
		boolean result=false;
		try{
			result=getClient().login(0,
					C.getSerializeValue("UserName"), 
					C.getSerializeValue("UserPwd"), false );
		}catch(Exception ex){
			sendBreak();
			ex.printStackTrace();
			Log.d(tag, "请求播放失败");
		}
		return result;
	}
}
