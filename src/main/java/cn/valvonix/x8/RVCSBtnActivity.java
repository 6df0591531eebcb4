/*
 * Live-view screen built on a base activity: it sets the channel name and user ID before the base
 * menu is built, and takes its online state from HrivCIIService. It shows a grid of entries whose
 * clicks open playback, and logs in through a HrivCIISocketChannelClient with the stored user name
 * and password.
 */
package cn.valvonix.x8;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.com.ixtator.skyeyesbase.model.GridListAdapter;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.HrivCIISocketChannelClient;

public class RVCSBtnActivity extends cn.com.ixtator.skyeyesbase.RVCSBtnActivity {

	private static final String tag="RVCSBtnActivity";
	@Override
	protected void addMenu() {
		// Both values are assigned before super.addMenu(), so they are already in place when the
		// base menu code runs.
		setChannelName(HrivCIIService.getCurrentEquitChannelName());
		equitID=C.getSerializeValue("UserName");
		super.addMenu();
	}

	@Override
	public boolean isOnLine() {
		return HrivCIIService.isCurrentEquitOnLine();
	}
	public void setListLayout() {

		super.setListLayout();
		headtitleTxt.setText("我看我家");
	}

	public void load() {
		head.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
		LinearLayout li=(LinearLayout) getLayoutInflater().inflate(R.layout.palylistlayout, null);
		content.addView(li);
		gridview=(GridView)li.findViewById(R.id.gridview);	 

		adapter=new GridListAdapter(dataList, this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
					View view,//The view within the AdapterView that was clicked
					int position,//The position of the view in the adapter
					long id//The row id of the item that was click
					) {    
				// The clicked grid position is passed on as a string, e.g. the third tile gives
				// "2".
				setPlayLayout(String.valueOf(position));
			}
		});
	}
	@Override
	public boolean Login() {
		// Each login attempt installs a fresh client. If login throws, the link is broken and
		// false is returned.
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
