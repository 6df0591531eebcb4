/*
 * Keeps a static registry of equipment keyed by id and, for each entry, an EquitService that opens
 * a socket client, logs in, sends heartbeats and passes decoded replies to an IEquitment
 * implementation. submitEquit registers an entry, and reload, reloadEquits or reStart start each
 * service's scheduled task. The task's first run creates the client and sends a login; later runs
 * send a heartbeat every 25 s while the service is online and stop the service once it is not.
 * Incoming bytes go through inputBuffer into Command.unPakage, which calls revUnPackage back.
 * State changes are broadcast as Intents and shown as notifications with id defaultNoticeID plus
 * the entry's serialNumber.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.solletix.object.BinMap;
import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.SocketChannelClient.Callback;
import cn.com.ixtator.skyeyescommand.Command;
import cn.com.ixtator.skyeyescommand.Command.UnPackageCallBack;
import cn.com.ixtator.skyeyescommand.CommandObject;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Equipment {
	private final static String tag = "Equipment";
	private static LocalBroadcastManager broadcaster;
	private static String SERVICE_RESULT = "cn.com.ixtator.skyeyesbase.model";
	/**
	 * Shared registry created lazily by most static methods and the constructors; getEquit and
	 * getCurrentEquit use it without creating it, so one of those must run first.
	 */
	private static BinMap equits;
	
	private String equitID;
	private String equitName;
	private EquitService equitService;
	private IEquitment iequitObj;
	/**
	 * Registry size at construction, added to defaultNoticeID to give each equipment its own
	 * notification id: with defaultNoticeID 100, the third equipment registered gets 102.
	 */
	private int serialNumber = 0;
	private static int defaultNoticeID = 0;
	private int cameraNum = 0;
	private String username = "";
	private String userpwd = "";
	/**
	 * Text of the last notice shown; a notice with the same text is not shown again.
	 */
	private String message = "";
	private String channelNameStr = "";
	private EQUITTYPE equitType;
	private boolean isOn = true;
	/**
	 * Error texts already shown; each is shown once until setOnLine(true) clears the list.
	 */
	private ArrayList<String> errorList;
	/**
	 * Counts consecutive setOnLine(true) calls; setOnLine(false) resets it to 0.
	 */
	private int timeOutNum = 0;
	
	public static final String CURRENTEQUIT = "CURRENTEQUIT";

	public enum EQUITTYPE {
		BSS("墅安居"), PSS("店铺安"), AMS("行业机");

		private String name;

		private EQUITTYPE(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum DATATYPE {
		ISONLINE, ERROR, STATE, ALARM, GPS, EQUITNAME, EQUITTYPE, NOTICE
	}

	public void close() {
		isOn = false;
	}

	public EQUITTYPE getEquitType() {
		return equitType;
	}

	public void setEquitType(EQUITTYPE equitType) {
		this.equitType = equitType;
	}

	public String getUsername() {
		return username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public String getChannelNameStr() {
		return channelNameStr;
	}

	public void setChannelNameStr(String channelNameStr) {
		this.channelNameStr = channelNameStr;
	}

	public static void setDefaultNoticeID(int defaultNoticeID) {
		Equipment.defaultNoticeID = defaultNoticeID;
	}

	public static void setSERVICE_RESULT(String sERVICE_RESULT) {
		SERVICE_RESULT = sERVICE_RESULT;
	}

	public static void setLocalBroadcastManager(LocalBroadcastManager obj) {
		broadcaster = obj;
	}

	public static void submitEquit(String equitID, String equitName,
			IEquitment iequitObj) {
		if (equits == null)
			equits = new BinMap();
		// A duplicate id is ignored and the first registration is kept; the new Equipment reads
		// its serialNumber before put, so the first one gets 0.
		if (!equits.containsKey(equitID)) {
			equits.put(equitID, new Equipment(equitID, equitName, iequitObj));
		}
	}

	public static void reload() {
		if (equits == null)
			equits = new BinMap();
		for (int i = 0; i < equits.size(); i++) {
			Equipment equip = (Equipment) equits.getValue(i);
			equip.getService().startService();
		}
	}
	
	/**
	 * Stopping before starting closes the old client and clears the executor, so startService
	 * builds a new one and re-reads the stored credentials.
	 */
	public static void reStart() {
		if (equits == null)
			equits = new BinMap();
		for (int i = 0; i < equits.size(); i++) {
			Equipment equip = (Equipment) equits.getValue(i);
			equip.getService().stopService();
			equip.getService().startService();
		}
	}
	
	
	public static Equipment getEquit(String equitID) {
		if (equits.containsKey(equitID)) {
			return (Equipment) equits.getValue(equitID);
		} else {
			return null;
		}
	}
	
	public static boolean isOnline(String equitID){
		Equipment obj = getEquit(equitID);
		if (getEquit(equitID) != null){
			return obj.getService().getOnLined();	
		}else{
			return false;
		}
	}
	
	public static boolean isCurrentEquitOnline(){
		return isOnline(getCurrentEquitID());
	}
	
	public static void setCurrentEquitID(String uuid){
		Log.d(tag,"CurrentEquitID="+uuid);
		// Persisted through C.saveSerialFile so getCurrentEquitID can read it back later.
		C.saveSerialFile(CURRENTEQUIT, uuid);
	}
	
	public static String getCurrentEquitID(){
		return C.getSerializeValue(CURRENTEQUIT);
	}
	
	public static Equipment getCurrentEquit(){
		return (Equipment) equits.getValue(getCurrentEquitID());
	}
	
	/**
	 * Returns true once cmdLogin has been called and does not wait for any reply;
	 * loginCurrentEquit instead returns what client.login returns, and false if it throws.
	 */
	public static boolean cmdLoginCurrentEquit(ASocketApp client,int loginState){
		String uuid = getCurrentEquitID();
		boolean isSuccessed = false;
		client.setUUID(uuid);
		// No login is sent without a current equipment id.
		if (!"".equals(uuid)){
			client.cmdLogin(loginState, C.getSerializeValue("UserName"), C.getSerializeValue("UserPwd"));
			isSuccessed = true;
		}
		return isSuccessed;
	}
	
	public static boolean loginCurrentEquit(ASocketApp client,int loginState){
		String uuid = getCurrentEquitID();
		boolean isSuccessed = false;
		client.setUUID(uuid);
		if (!"".equals(uuid)){
			try {
				isSuccessed = client.login(loginState, C.getSerializeValue("UserName"), C.getSerializeValue("UserPwd"), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccessed;
	}
	
	public static void requstThreadCurrentEquitLogin(RequstThread obj){
		String uuid = getCurrentEquitID();
		// A 32-character id is split into two 16-character halves that are sent as the two login
		// arguments; any other length falls back to the stored UserName and UserPwd.
		if (uuid.length() == 32)
			obj.requst(REQUST.cmdLogin, new String[]{uuid.substring(0, 16),uuid.substring(16,32)});
			else
				obj.requst(REQUST.cmdLogin, new String[]{C.getSerializeValue("UserName"), C.getSerializeValue("UserPwd")});
	}
	
	public static void reloadEquits() {
		if (equits == null)
			equits = new BinMap();
		for (int i = 0; i < equits.size(); i++) {
			Equipment equip = (Equipment) equits.getValue(i);
			equip.getService().startService();
		}
	}

	public static void clearEquits() {
		if (equits == null)
			equits = new BinMap();
		// Cancels ids defaultNoticeID to defaultNoticeID+size-1 in the loop plus
		// defaultNoticeID+size+1; with defaultNoticeID 100 and two entries that is 100, 101 and
		// 103. These run before clear() because they use the size.
		IxtatorBaseApp.cancelNotification(defaultNoticeID);
		for (int i = 0; i < equits.size(); i++) {
			Equipment equip = (Equipment) equits.getValue(i);
			// close() sets isOn to false first, so the offline error that stopClient raises during
			// stopService is not shown.
			equip.close();
			equip.getService().stopService();
			IxtatorBaseApp.cancelNotification(defaultNoticeID + i);
		}
		IxtatorBaseApp.cancelNotification(defaultNoticeID + equits.size() + 1);
		equits.clear();
	}

	public Equipment(String equitID, String equitName, IEquitment iequitObj) {
		if (equits == null)
			equits = new BinMap();
		this.serialNumber = equits.size();
		this.errorList = new ArrayList<String>();
		this.equitID = equitID;
		this.equitName = equitName;
		this.iequitObj = iequitObj;
		this.equitService = new EquitService();
	}

	public Equipment(String equitName, IEquitment iequitObj) {
		if (equits == null)
			equits = new BinMap();
		this.serialNumber = equits.size();
		this.errorList = new ArrayList<String>();
		// Uses the stored UserName as the equipment id.
		this.equitID = C.getSerializeValue("UserName");
		this.equitName = equitName;
		this.iequitObj = iequitObj;
		this.equitService = new EquitService();
	}

	public interface IEquitment {

		SocketChannelClient getSocketChannelClient(Callback callback,
				Equipment equipment);
		
		int getLoginState();

		void heartPullData(Equipment equipment);

		void showDefaultNotice(int defaultNoticeID, int icon,
				String message, String equitName, String equitID);

		void showDefaultNotice(int defaultNoticeID, String message,
				String equitName, String equitID);

		void showAlarmNotice(int defaultNoticeID, String message,
				String equitName, String content);

		void showErrorNotice(int defaultNoticeID, String message,
				String equitName, String equitID);

		void revPullData(CommandObject rsObj, Equipment equipment);

		void revError(CommandObject rsObj, Equipment equipment);

		void revPushData(CommandObject rsObj, Equipment equipment);

		void revLoginSccessed(CommandObject rsObj, Equipment equipment);

	}

	public String getId() {
		return equitID;
	}

	public void setName(String equitName) {
		this.equitName = equitName;
	}

	public String getName() {
		return equitName;
	}

	public EquitService getService() {
		return equitService;
	}

	public void setCameraNum(int cameraNum) {
		this.cameraNum = cameraNum;
	}

	public class EquitService implements Runnable, Callback,
			UnPackageCallBack {

		private Command rsObj;
		private boolean onLine = false;
		private ScheduledExecutorService service;
		private int waitNum = 0;
		private ASocketApp client;

		public EquitService() {
			rsObj = new Command();
			rsObj.setUnPackageCallBack(this);
		}

		public void showDefaultNotice(int icon, String message) {
			if (!Equipment.this.message.equals(message)) {
				Equipment.this.message = message;
				iequitObj.showDefaultNotice(defaultNoticeID + serialNumber,
						icon, message, equitName, equitID);
			}
		}

		public void showDefaultNotice(String message) {
			if (!Equipment.this.message.equals(message)) {
				Equipment.this.message = message;
				iequitObj.showDefaultNotice(defaultNoticeID + serialNumber,
						message, equitName, equitID);
			}
		}

		public void showErrorNotice(String message) {
			// An error is shown and broadcast only while isOn, only if it differs from the last
			// notice and only if it is not already in errorList.
			if (!Equipment.this.message.equals(message) && isOn && !errorList.contains(message)) {
				Equipment.this.message = message;
				sendResult(DATATYPE.ERROR, message);
				iequitObj.showErrorNotice(defaultNoticeID + serialNumber,
						message, equitName, equitID);
				errorList.add(message);
			}
		}

		public void showAlarmNotice(String message, String content) {
			iequitObj.showAlarmNotice(defaultNoticeID + serialNumber, message,
					equitName, content);

		}

		public void clearErrorList(){
			errorList.clear();
		}
		
		/**
		 * The extra is keyed by equitID with value {datatype name, message}; a null message sends
		 * the intent without an extra, and nothing is sent until a broadcaster is set.
		 */
		public void sendResult(DATATYPE datatype, String message) {
			Intent intent = new Intent(SERVICE_RESULT);
			if (message != null) {
				intent.putExtra(equitID, new String[] { datatype + "", message });
			}
			if (broadcaster != null) {
				broadcaster.sendBroadcast(intent);
			}
		}

		/**
		 * Trace: the first five consecutive true calls show the online notice, the sixth
		 * (timeOutNum 6) shows the offline error even though ISONLINE true is broadcast; any false
		 * call shows the error and resets the count.
		 */
		public void setOnLine(boolean isOnLine) {
			if (isOnLine){
				Equipment.this.timeOutNum ++;
			}else{
				Equipment.this.timeOutNum = 0;
			}
			this.onLine = isOnLine;
			sendResult(DATATYPE.ISONLINE, onLine + "");
			if (onLine && Equipment.this.timeOutNum <= 5) {
				clearErrorList();
				this.showDefaultNotice("【在线】"+"欢迎使用");
			} else {
				this.showErrorNotice("【离线】"+"网络已断开");
			}
		}

		public boolean getOnLined() {
			return onLine;
		}

		/**
		 * Runs only while no executor exists, so repeated calls do nothing until stopService; the
		 * first run comes after 1 s and each later one 25 s after the previous run returns.
		 */
		public void startService() {
			if (service == null) {
				Log.d(tag, "startService");
				username = C.getSerializeValue("UserName");
				userpwd = C.getSerializeValue("UserPwd");
				service = Executors.newScheduledThreadPool(1);
				service.scheduleWithFixedDelay(this, 1, 25, TimeUnit.SECONDS);
			}
		}

		public void stopService() {
			stopClient();
			if (service != null){
				// shutdownNow interrupts the running task, so a heartbeat sleep in run() ends with
				// an InterruptedException, which run() leaves at that.
				service.shutdownNow();
			}
			service = null;
		}
		
		public void clearNotice() {
			IxtatorBaseApp.cancelNotification(defaultNoticeID + serialNumber);
		}

		/**
		 * Marks the service offline, which broadcasts ISONLINE false and may show the offline
		 * error notice.
		 */
		public void stopClient() {
			waitNum = 0;
			if (client != null) {
				client.closeSocket();
			}
			client = null;
			setOnLine(false);
		}

		@Override
		public void run() {
			try {
				// With a client already present, the run is a heartbeat loop that keeps this
				// single scheduler thread busy while online.
				if (client != null) {
					while (getOnLined()) {
						Log.i(tag, "equitID=" + equitID + "=>"
								+ client.getId() + " 发送心跳=" + waitNum);
						iequitObj.heartPullData(Equipment.this);
						waitNum++;
						Thread.sleep(25000);
					}
					// Once offline, the service shuts down its own executor, so a new startService
					// is needed to reconnect.
					if (!getOnLined()) {
						stopService();
					}
					return;
				}
				
				Log.i(tag, equitID + "=>启动自动接收报警");
				// First run: create the client, tag it with this id and send the login using the
				// credentials copied in startService.
				client = iequitObj.getSocketChannelClient(this, Equipment.this);
				client.setUUID(equitID);	
				client.cmdLogin(iequitObj.getLoginState(), getUsername(),
						getUserpwd());
				client.writeOutput();
			} catch (InterruptedException e) {
				// Stopped by stopService; nothing more to do, a service started since keeps running.
			} catch (Exception e) {
				// Any failure during connect or heartbeat calls C.changeNetKind and stops the
				// service, leaving service null so a later startService can start over.
				C.changeNetKind();
				Log.d(tag, equitID + "=" + e.toString());
				e.printStackTrace();
				stopService();
			}

		}

		@Override
		public void inputBuffer(ByteBuffer buf, int length) {
			Log.d(tag,getId() + ",bufLen="+length);
			// -1: the device closed the connection
			if (length < 0) {
				stopClient();
				return;
			}
			// Copies exactly length bytes from the buffer's current position.
			byte[] rs = new byte[length];
			buf.get(rs, 0, length);
			rsObj.unPakage(rs);
		}

		@Override
		public void revUnPackage() {
			// Command 0 marks a reply to a request, with getSecID naming that request; any other
			// command is a push from the device.
			if (rsObj.getCommand() == 0){
				Log.d(tag, String.format("%s,getSecID=%s[%x],getState=%s",getId(),
						REQUST.valueOfByCmd(rsObj.getSecID()),rsObj.getSecID(),rsObj.getState()));
			}else{
				Log.d(tag, String.format("%s,getCommand=%s[%x],getSecID=%x,getState=%s",getId(),
						REQUST.valueOfByCmd(rsObj.getCommand()),rsObj.getCommand(),rsObj.getSecID(),rsObj.getState()));
			}
			// The order of checks matters: failed replies come first, then logout, then a
			// successful login, then other successful replies, and everything else is a push. For
			// example, a login reply with state 3 calls C.changeNetKind and then revError.
			if (rsObj.getCommand() == 0 && rsObj.getState() != 0){
				if (rsObj.getSecID() == REQUST.cmdLogin.cmd())
					C.changeNetKind();
				iequitObj.revError(rsObj, Equipment.this);
			}else if (rsObj.getCommand() == REQUST.cmdRevLoginOut.cmd()){
				this.stopService();
			}else if (rsObj.getCommand() == 0 && rsObj.getState() == 0 && rsObj.getSecID() == REQUST.cmdLogin.cmd()){
				// waitNum counts heartbeats sent since the last successful reply, so each such
				// reply resets it.
				waitNum = 0;
				client.parseLoginID(rsObj.getData());
				iequitObj.revLoginSccessed(rsObj, Equipment.this);
			} else if (rsObj.getCommand() == 0) {
				waitNum = 0;
				iequitObj.revPullData(rsObj, Equipment.this);	
			} else{
				iequitObj.revPushData(rsObj, Equipment.this);				
			}
		}
		
		public String getEquitID(){
			return equitID;
		}
		
		
		public REQUST sendData(REQUST req, Object[] objs, StringBuffer error){
			return sendData(req, req.cmd(), objs, error);	
		}
		
		/**
		 * Returns req at once; the send happens on a new thread, so error is filled in later and
		 * can still be empty when the caller reads it.
		 */
		public REQUST sendData(final REQUST req,final int secID,final Object[] objs, final StringBuffer error){
			new Thread(new Runnable() {
				public void run() {
					try {
						Log.d(tag, getId() + ",send=>" + req.toString());
						// Reads client once so stopClient setting it to null partway through
						// cannot change which client this send uses.
						ASocketApp sendClient = client;
						REQUST rsreq = sendClient == null ? null : sendClient.composeCommand(req, secID,
								objs, error);
						// A send goes out only when there is a client and composeCommand returns
						// the same request. Otherwise the reason left in error is logged.
						if (req == rsreq) {
							sendClient.writeOutput();
						} else {
							if (sendClient == null) error.append(req.toString() + "=>未连接");
							Log.d(tag, error.toString());
						}
					} catch (Exception e) {
						// A failed send stops the service and marks the equipment offline.
						error.append(req.toString() + "发送异常");
						Log.d(tag, getId() + "," + error.toString());
						stopService();
						e.printStackTrace();
						setOnLine(false);
					}	
				}
			}).start();
			return req;
		}
		
		public void sendHeart(){
			if (iequitObj != null)
				iequitObj.heartPullData(Equipment.this);
		}

	}

	/**
	 * Alarm types 109 and 110 skip the image; for others the image file is replaced. The alarm is
	 * then broadcast, shown as a notice and its content stored in t_alarm, where loadHistoryInfo
	 * finds it by id prefix.
	 */
	public void revAlarm(CommandObject rsObj) {
		AlarmObject aObj = AlarmObject.initByCommandObject(rsObj);
		FileUtils fileUtils = new FileUtils(IxtatorBaseApp.getAppName());
		aObj.setRevEquitID(getService().getEquitID());
		if (aObj.getType() != 109 && aObj.getType() != 110){
			if (fileUtils.isFileExist(C.getAlarmImageName(aObj.getId(), 72, 72))){
				fileUtils.deleteSDFile(C.getAlarmImageName(aObj.getId(), 72, 72));
			}
			// Written under the same 72x72 name that loadHistoryInfo checks, so a later history
			// load can use this file without downloading it.
			fileUtils.write2SDFromInput(C.getAlarmImageName(aObj.getId(), 72, 72),
				new ByteArrayInputStream(aObj.getImageByte()));
		}
	
		
		getService().sendResult(DATATYPE.ALARM, aObj.getContent());
		Log.i(tag, aObj.getId()
				+ "=>alarm content = 报警信息=>" + aObj.getContent());
		System.out.println(aObj.getId()
				+ "=>alarm content = 报警信息=>" + aObj.getContent());

		String title = aObj.getContentType()
				+ "信息【" + aObj.getTime() + "】";
		getService().showAlarmNotice(title, aObj.getContent());
		IxtatorBaseApp.createDatabase().execute(
				"insert into t_alarm(adata) values(?)",
				new Object[] { aObj.getContent() });
		Log.d(tag, aObj.getId() + "=>" + "报警完成接收");

	}
}
