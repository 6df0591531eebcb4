/*
 * Menu screen for setting the alarm arming mode. onCreate sets the socket client and then passes
 * the stored credentials to the base onCreate. It then calls load, which does nothing here.
 * addMenu fills dataList with four entries, each given in the same sequence of name, icon and
 * listener. Every listener maps the clicked view's tag through C.dicInAlarmStatus and passes the
 * result to setState.
 */
package cn.valvonix.x8;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.com.ixtator.skyeyesbase.SetAlarmActivity;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.HrivCIISockectClient;

public class DoandDontAlarmActivity extends SetAlarmActivity {
	private static String tag="DoandDontAlarmActivity";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // The client is assigned before super.onCreate runs, so it is already set during that
		 // call.
		 client=new HrivCIISockectClient();
		 super.onCreate(savedInstanceState,C.getSerializeValue("UserName"),C.getSerializeValue("UserPwd"));
		 this.load();
	 }
	 
	@Override
	protected void load() {
	}
	
	@Override
	protected void addMenu() {
		setHeadText("布撤防");
		colnum=2;
		padding_in_dp=30;
		setPadding(0);
		setTextColor(Color.WHITE);
		root.setBackgroundResource(R.drawable.ver1_bg_02);
		// Each entry must keep the name, icon, listener order of puts, with the same boolean
		// flags, as the other three entries.
		dataList.put(false, "name", "自动布防");
		dataList.put(true, "icon", R.drawable.ver1_zdms_icon);
		dataList.put(true, "listener", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this first listener also logs the mapped status before applying it.
				Log.d(tag,"自动布防="+C.dicInAlarmStatus(v.getTag().toString()));
				setState(C.dicInAlarmStatus(v.getTag().toString()));
			}
		});
		
		dataList.put(false, "name", "天眼托管");
		dataList.put(true, "icon", R.drawable.ver1_tgms_icon);
		dataList.put(true, "listener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(C.dicInAlarmStatus(v.getTag().toString()));
			}
		});
		
		dataList.put(false, "name", "手动布防");
		dataList.put(true, "icon", R.drawable.ver1_sdbf_icon);
		dataList.put(true, "listener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(C.dicInAlarmStatus(v.getTag().toString()));
			}
		});
		
		dataList.put(false, "name", "手动撤防");
		dataList.put(true, "icon", R.drawable.ver1_sdcf_icon);
		dataList.put(true, "listener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(C.dicInAlarmStatus(v.getTag().toString()));
			}
		});
		
	}


	
	
}
