/*
 * Runs the background link to one piece of equipment, registered under the stored UserName value.
 * It builds the socket client, and after login it walks a fixed request chain: equipment info,
 * then channel names, then active state. It turns pushed state and alarm messages into results and
 * notifications. Incoming replies arrive through revPullData and revPushData, which share state
 * with the rest of the app through the static fields of C.
 */
package cn.valvonix.x8;

import android.content.Intent;
import android.util.Log;

import cn.com.ixtator.skyeyesbase.DefaultService;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.Equipment;
import cn.com.ixtator.skyeyesbase.model.Equipment.DATATYPE;
import cn.com.ixtator.skyeyesbase.model.SocketChannelClient;
import cn.com.ixtator.skyeyesbase.model.SocketChannelClient.Callback;
import cn.com.ixtator.skyeyescommand.CommandObject;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.HrivCIISocketChannelClient;
import cn.valvonix.x8.model.AgentApplication;

public class HrivCIIService extends DefaultService {
	private final static String tag = "HrivCIIService";
	
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		// The service starts only when a stored UserName exists, because load registers the
		// equipment under that value.
		if(C.isSerializeFileExist("UserName")) {
			startService();			
		}		
	}
	
	@Override
	public void load() {
		Log.d(tag,"HrivCIIService=load");
		Equipment.setDefaultNoticeID(R.drawable.ver1__icon);
		Equipment.setSERVICE_RESULT("cn.valvonix.x8.HrivCIIService");		
		
		// The equipment is registered and made current before the base load runs.
		Equipment.submitEquit(C.getSerializeValue("UserName"),"墅安居", this);
		Equipment.setCurrentEquitID(C.getSerializeValue("UserName"));
		super.load();
	}

	@Override
	public SocketChannelClient getSocketChannelClient(
			Callback callback, Equipment obj) {
		SocketChannelClient socketChannelClient = new HrivCIISocketChannelClient(callback);
		// Each client is tagged with the equipment id as its UUID.
		socketChannelClient.setUUID(obj.getId());
		return socketChannelClient;
	}

	@Override
	public void revLoginSccessed(CommandObject rsObj, Equipment obj) {
		// The first byte of the login reply is kept as the permission, and the equipment-info
		// request then starts the chain in revPullData.
		C.permission = rsObj.getData()[0];
		StringBuffer error = new StringBuffer();
		obj.getService().sendData(REQUST.cmdGetEquipmentInfo,new Object[0],error);
	}

	@Override
	public void revPullData(CommandObject rsObj, Equipment obj) {
		Log.d(tag,"收到主动请求命令="+REQUST.valueOfByCmd(rsObj.getSecID())+"->"+rsObj.getSecID());
		System.out.println("收到主动请求命令="+REQUST.valueOfByCmd(rsObj.getSecID())+"->"+rsObj.getSecID());
		StringBuffer error = new StringBuffer();
		
		// Each case sends the next request, so the order of the chain (info, channel names, active
		// state) is fixed by these replies.
		switch (REQUST.valueOfByCmd(rsObj.getSecID())) {
		case cmdGetEquipmentInfo:
			// The video count sits at index 39, so a reply shorter than 40 bytes throws
			// ArrayIndexOutOfBoundsException.
			C.videoCount =rsObj.getData()[39];
			obj.getService().sendData(REQUST.cmdVideoChannelName,new Object[0],error);
			break;
		case cmdVideoChannelName:
			Log.d(tag,"cmdVideoChannelName:"+new String(rsObj.getData()));
			obj.setChannelNameStr(new String(rsObj.getData()));
			obj.getService().sendData(REQUST.cmdGetActive,new Object[0],error);
			// The service is marked online only once the channel names have arrived.
			obj.getService().setOnLine(true);
			break;
		case cmdGetActive:
			revEquitStatus(rsObj, obj);
			break;
		default:
			
			break;
		}
	}

	@Override
	public void revPushData(CommandObject rsObj, Equipment obj) {
		Log.d(tag,"收到被动请求命令="+REQUST.valueOfByCmd(rsObj.getCommand())+"->"+rsObj.getCommand());
		StringBuffer error = new StringBuffer();
		switch (REQUST.valueOfByCmd(rsObj.getCommand())) {
		case cmdPushActive:
			revEquitStatus(rsObj,obj);
			break;	
		case cmdSendAlarm:
			revAlarm(rsObj,obj);
			// The alarm is acknowledged with cmdFlag, echoing the alarm's secID.
			obj.getService().sendData(REQUST.cmdFlag,rsObj.getSecID(),new Object[]{0,""}, error);
			break;
		default:
			break;
		}
	}
	
	public void revEquitStatus(CommandObject cmdObj, Equipment obj){
		// The mask turns a signed byte such as 0xFD (-3) into 253, keeping the state in 0 to 255.
		int value = cmdObj.getData()[0] & 0xff;
		sendStateMessage(value);
	}
	
	public void sendStateMessage(int value) {
		Equipment.getCurrentEquit().getService()
		.sendResult(DATATYPE.STATE,value+"");
		
		// States 3 and 5 show the cf icon, and every other state shows the bf icon.
		if(value==3 || value==5)
			Equipment.getCurrentEquit().getService().showDefaultNotice(
				R.drawable.ver1_cf_icon, "【当前状态】"+C.dicOutAlarmStatus(value+""));
		else
			Equipment.getCurrentEquit().getService().showDefaultNotice(
					R.drawable.ver1_bf_icon, "【当前状态】"+C.dicOutAlarmStatus(value+""));
	}
	
	@Override
	public void heartPullData(Equipment obj) {
		StringBuffer error = new StringBuffer();
		obj.getService().sendData(REQUST.cmdHeart,new Object[]{0},error);
	}

	@Override
	public void showDefaultNotice(int id, String title, String head,
			String intentContent) {
		// Default and error notices open MainMenuActivity, while alarm notices open
		// AlarmHistoryInfoActivity.
		AgentApplication.showNotification(id, R.drawable.ver1__icon, title , head, intentContent,MainMenuActivity.class);		
	}
	@Override
	public void showAlarmNotice(int id, String title, String head,
			String intentContent) {
		AgentApplication.showAlarmNotice(id, R.drawable.ver1__icon, title , head, intentContent,AlarmHistoryInfoActivity.class);		
	}
	@Override
	public void showErrorNotice(int id, String title, String head,
			String intentContent) {
		AgentApplication.showNotification(id, R.drawable.ver1_lx_icon, title , head, intentContent,MainMenuActivity.class);		
	}

	@Override
	public void showDefaultNotice(int id, int icon, String title, String head,
			String intentContent) {
		AgentApplication.showNotification(id, icon, title , head, intentContent,MainMenuActivity.class);			
	}
	
	@Override
	public int getLoginState() {
		// combines the stored alarm and in/out flags with bit 1
		return (Integer.parseInt(C.getSerializeValue("allalarm", "2"))|
				1|
				Integer.parseInt(C.getSerializeValue("inout", "0")));
	}
}
