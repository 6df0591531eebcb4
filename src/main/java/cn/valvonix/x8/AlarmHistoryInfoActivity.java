/*
 * Shows one alarm record passed in through the launching intent and plays back the recorded video
 * around the alarm time. loadAlarmInfo parses the record, storing the channel in dkStr and the
 * time in sjStr, and loads the alarm image from storage. setPlayLayout later reads sjStr to set
 * the playback window. Login and initLoginSocketClient both log in with the stored user name and
 * password, but each uses a different client class.
 */
package cn.valvonix.x8;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.AlarmInfoActivity;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.AlarmInfoDownloadThread;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.HrivCIISockectClient;
import cn.valvonix.x8.comm.HrivCIISocketChannelClient;

import java.util.Calendar;

public class AlarmHistoryInfoActivity extends AlarmInfoActivity {
	private static final String tag = "AlarmHistoryInfoActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean Login(){
		boolean res = false;
        setClient(new HrivCIISocketChannelClient(this));
		try {
			res = getClient().login(0, C.getSerializeValue("UserName"),C.getSerializeValue("UserPwd"), false);
		} catch (Exception e) {
			// On any login exception it calls sendBreak and shows a failure toast, and the method
			// returns false.
			sendBreak();
			e.printStackTrace();
			toastMessage("请求播放失败");
		}
		return res;
	}
	
	@Override
	public void setPlayLayout(String id) {
		// Playback starts only when the equipment is online; otherwise only a toast appears and
		// the current layout stays.
		if(HrivCIIService.isCurrentEquitOnLine()){
			setContentView(main);
			setChannel(Integer.parseInt(id));
			// The window starts 15 Calendar.SECOND units before the alarm time in sjStr, so sjStr
			// must already be set by loadAlarmInfo.
			startTime = Utils.getBeforeAfterDate(sjStr, -15, Calendar.SECOND);
			timeLen = 30;
			play();
			// Clearing isAlarmInfoLayout records that the info layout has been replaced by the
			// player layout.
			isAlarmInfoLayout = false;
		}else Toast.makeText(this, "网络已断开，请检查网络！",Toast.LENGTH_LONG).show();
	}
	

	@Override
	protected void loadAlarmInfo() {
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        if(null!=bundle){
	    	String rsStr = bundle.getString(IxtatorBaseApp.INTENT.OBJ.toString());
	    	// A default of -1 means no notification id was passed, so only a real id cancels a
	    	// notification.
	    	int noticeid = bundle.getInt(IxtatorBaseApp.INTENT.ID.toString(), -1);
	    	if(noticeid!=-1) IxtatorBaseApp.cancelNotification(noticeid);
	    	// Without a record string the activity finishes; a null bundle leaves it open with
	    	// nothing loaded.
	    	if(null!=rsStr){ 
	    		Log.i(tag, "rsStr=>"+rsStr);
		    	String[] rs = C.splitRecord(rsStr);
		    	// Records with fewer than five fields are ignored silently; only fields 0 (image
		    	// key), 1 (channel) and 2 (time) are read.
		    	if (rs.length >= 5) {
					// Parsing then re-stringifying normalises the channel, so "03" becomes "3";
					// non-numeric text throws NumberFormatException.
					dkStr = String.valueOf(Integer.parseInt(rs[1]));
					sjStr = rs[2];
					if (fileUtil.isFileExist(C.getAlarmImageName(rs[0], 0, 0))){
						Log.d(tag, fileUtil.getSDPATH()+ C.getAlarmImageName(rs[0], 0, 0));
						bitmap = BitmapFactory.decodeFile(fileUtil.getSDPATH()+ C.getAlarmImageName(rs[0], 0, 0));
					}else{
						// While the full image is missing, the 72x72 variant is shown and a
						// download thread reports back through ayncHandler.
						bitmap = BitmapFactory.decodeFile(fileUtil.getSDPATH()+ C.getAlarmImageName(rs[0], 72, 72));
						new Thread(new AlarmInfoDownloadThread(rs[0],
		    			ayncHandler, this)).start();
					}
		    	} 
	    	}else finish();
        }
        
	}

	@Override
	public ASocketApp initLoginSocketClient() {
		ASocketApp threadClient = new HrivCIISockectClient();
    	try {
			// A client is returned only when login reports true; false or an exception yields
			// null.
			if(threadClient.login(0, C.getSerializeValue("UserName"),C.getSerializeValue("UserPwd"), false))return threadClient;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
	}
}
