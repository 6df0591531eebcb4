/*
 * Builds binary request packets for a socket client and reads a few fields back out of replies,
 * leaving connection, login and transport to subclasses. A request starts at composeCommand, which
 * checks the argument count against the REQUST entry's argSize. getCmdParams then lays the
 * arguments out as a payload array, and setCommend packages that array through Command into the
 * protected commendByte. The login id in id is stamped into every packet built here; parseLoginID
 * or setId must set it before later requests carry it. The uuid prefix set by setUUID shapes the
 * identifiers that getUUID puts into login and alarm payloads.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.util.Log;

import cn.solletix.utils.ByteIntLong;
import cn.solletix.utils.FileTime;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyescommand.Command;
import cn.com.ixtator.skyeyescommand.CommandObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ASocketApp {
	private static String tag = "ASocketApp";

	/**
	 * Starts at 0; parseLoginID or setId replaces it, and every setCommend or setCommendByObject
	 * copies it into the packet.
	 */
	protected int id = 0;
	protected int allDataLen = 4;

	/**
	 * With no prefix this returns a full random UUID string of 36 characters. With a 32-character
	 * prefix it appends the last 4 characters of a random UUID, giving 32 + 4 = 36 characters,
	 * which matches the width 36 that cmdLogin and cmdSendAlarm give it.
	 */
	public String getUUID() {
		UUID uid = UUID.randomUUID();
		if (uuid == null)
			return uid.toString();
		return uuid + uid.toString().substring(uid.toString().length() - 4);

	}

	/**
	 * Only a 32-character value is kept; other lengths are ignored and leave the previous prefix.
	 * A null argument throws NullPointerException from length().
	 */
	public void setUUID(String uuid) {
		if (uuid.length() == 32)
			this.uuid = uuid;
	}

	protected int pkgHeadLen = 4;
	protected int pkgEndLen = 4;
	protected String error = "";
	/**
	 * Stays null until setUUID accepts a value, and while it is null getUUID returns plain random
	 * UUIDs.
	 */
	private String uuid;
	/**
	 * Holds the latest packet built; composeCommand sets it to null when it cannot build the
	 * parameters.
	 */
	protected byte[] commendByte;

	public abstract boolean login(int type,String username, String userpwd,boolean showWarn)
			throws Exception;

	public abstract boolean Equitlogin(int type, String username,
			String userpwd, String equitx, boolean showWarn)
			throws Exception;

	public abstract boolean isLogined();

	public abstract boolean login() throws Exception;

	public abstract InputStream getInput() throws IOException;

	public abstract void getConn() throws Exception;

	public abstract void writeOutput() throws Exception;

	public abstract byte[] getInByte() throws Exception;

	public abstract byte[] getResultByte() throws Exception;

	public abstract void closeSocket();

	/**
	 * 发送指令
	 */
	public void composeCommand(REQUST req) {
		final StringBuffer error = new StringBuffer();
		composeCommand(req, new Object[0], error);
	}

	/**
	 * An Object[] passed here is used directly as args. The error text, which is empty on success,
	 * is logged after the attempt.
	 */
	public void composeCommand(REQUST req, Object... args) {
		final StringBuffer error = new StringBuffer();
		composeCommand(req, args, error);
		Log.d(tag, error.toString());
	}

	public REQUST composeCommand(REQUST req, Object[] args, StringBuffer error) {

		// The secondary id defaults to the request's own command code.
		return composeCommand(req, req.cmd(), args, error);
	}

	public REQUST composeCommand(REQUST req, int secID, Object[] args,
			StringBuffer error) {
		Object[] parms = getCmdParams(req, args, error);
		// Null means the argument count did not match argSize or building the fields threw; the
		// reason is in error and commendByte is cleared, so no earlier packet is sent instead.
		if (parms == null) {
			commendByte = null;
			return REQUST.cmdError;
		}
		// setCommend is reached only with a parameter array built for exactly argSize arguments.
		setCommend(req, secID, parms);
		return req;
	}

	private Object[] getCmdParams(REQUST req, Object[] args, StringBuffer error) {
		// 请求指令
		Object[] parms = null;

		// A null array counts as no arguments, so requests whose argSize is 0 pass the count check
		// below. Any other mismatch records the reason and returns null; for example, cmdLogin
		// given two values instead of three.
		if (args == null) {
			args = new Object[0];
		}
		// 参数不足
		if (req.argSize() != args.length) {
			error.append(req.toString() + "=>参数不足");
			System.out.println(req.toString() + "=>参数不足");
			Log.d(tag, error.toString());
			return parms;
		}
		// The current time is formatted and then reparsed by fmt, and only cmdSendAlarm uses the
		// result. fmt also parses caller dates, so date arguments must be text in exactly this
		// pattern.
		String nowTime = Utils.getNowStr("yyyy-MM-dd HH:mm:ss");
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Any exception thrown below leaves parms null and appends its text to error. Examples are
		// date text that does not parse, a non-numeric cmdSendActive argument, or a null argument
		// that gets dereferenced.
		try {
			// Each payload value is preceded by a number: a fixed width such as 1, 8, 16 or 36, or
			// the string's own length. The array's order is the order in which the fields are
			// sent.
			switch (req) {
			case cmdLogin:
				// The UUID here is generated freshly; it is not taken from args.
				parms = new Object[] { 16, args[1], 16, args[2], 1, args[0],
						36, getUUID()};
				break;
			case cmdEquitLogin:
				parms = new Object[] { 16, args[1], 16, args[2], 1, args[0],
						36, args[3]};
				break;
			case cmdSendActive:
				// 0-用户激活 1-服务器激活
				parms = new Object[] { 1, Integer.parseInt("" + args[0]) };
				break;
			case cmdPlayRVS:
				// 车牌+摄像头+清晰度

				parms = new Object[] { 1, args[0], 1, 2, 1,
						C.VideoClarity.instance().getId() };
				break;
			case cmdFlag:
				// likeMachine_channel
				parms = new Object[] { 1, args[0], args[1].toString().length(),
						args[1] };
				break;
			// The start time is converted by FileTime.date2FileTime into a width-8 field, and the
			// width-36 field carries args[3].
			case cmdPlayReplay:
				// likeMachine_channel+videoQuality+recStartTime+recType+videoType+recEquit
				parms = new Object[] { 1, args[0], 1, 2, 1,
					 C.VideoClarity.instance().getId(), 8,
						FileTime.date2FileTime(fmt.parse("" + args[1])), 2,
						args[2], 36, args[3] };
				break;
			// The width is the character count of the argument's text form, not its byte length.
			case cmdAudioData:
				// SpeexBytes
				parms = new Object[] { args[0].toString().length(), args[0] };
				break;
			case cmdHistoryAlarmList:
				// likeMachine_channel+recStartTime+recEndTime+recType
				parms = new Object[] { 1, args[0], 8,
						FileTime.date2FileTime(fmt.parse("" + args[1])), 8,
						FileTime.date2FileTime(fmt.parse("" + args[2])), 1,
						args[3] };
				break;
			case cmdHistoryAlarmInfo:
				// 报警ID
				parms = new Object[] { args[0].toString().length(), args[0] };
				break;
			case cmdGps:
				// 长度+gps
				String gps = args[0] + "_" + args[1];
				parms = new Object[] { gps.length(), gps };
				break;
			case cmdConfirmPolice:
				// 车牌
				// 车牌长度
				// x
				// y
				// 描述长度
				// 描述
				Log.d(tag, "cmdConfirmPolice,x=>" + args[2] + ",y=>" + args[3]
						+ ",bz=" + args[4].toString());
				// Unlike cmdFlag, the description width is a byte count; under UTF-8, two CJK
				// characters give 6, not 2.
				parms = new Object[] { 36, args[0], 1, args[1], 8, args[2], 8,
						args[3], args[4].toString().getBytes().length, args[4] };
				break;
			case cmdEquitId:
				// 设备名称
				parms = new Object[] { args[0].toString().getBytes().length, args[0] };
				break;
			case cmdEquitInfo:
				// 设备名称
				parms = new Object[] { args[0].toString().getBytes().length, args[0] };
				break;
			case cmdUserEquitListNOLogin:
				// 用户ID
				// 企业
				parms = new Object[] { 16, args[0], 16, args[1] };
				break;
			case cmdSetDuty:
				// 是否值班
				parms = new Object[] { 1, args[0] };
				break;
			case cmdUploadEvidence:
				// 车牌+uuid+size+file
				parms = new Object[] { 1, args[0], 36, args[1],
						args[2].toString().length(), args[2] };
				break;
			case cmdSendAlarm:
				Log.d(tag, "cmdSendAlarm,x=>" + args[1] + ",y=>" + args[2]
						+ ",bz=>" + args[3].toString());
				// uuid
				// 警用设备个数
				// 进入视频 0：不进入。1：进入
				// 时间
				// x
				// y
				// 描述
				parms = new Object[] { 36, getUUID(), 1, args[0], 1, 0, 8,
						FileTime.date2FileTime(fmt.parse(nowTime)), 8, args[1],
						8, args[2], args[3].toString().getBytes().length,
						args[3].toString() };
				break;
			case cmdPlatformAlarmList:
				parms = new Object[] { 8,
						FileTime.date2FileTime(fmt.parse("" + args[0])), 8,
						FileTime.date2FileTime(fmt.parse("" + args[1])), 1,
						args[2], 1, args[3], 1, args[4], 1, args[5] };
				break;
			case cmdPlatformAlarmInfo:
				parms = new Object[] { 36, args[0] };
				break;
			// Its one required argument is not placed in the payload; the payload is always 0
			// followed by 1.
			case cmdHeart:
				// 客户端状态
				parms = new Object[] { 0,
						1 };

				break;
			case cmdKeepWatchList:
				// 用户ID
				// 开始时间
				// 结束时间
				parms = new Object[] { 36, args[0], 8,
						FileTime.date2FileTime(fmt.parse("" + args[1])), 8,
						FileTime.date2FileTime(fmt.parse("" + args[2])), 1,
						args[3] };
				break;

			case cmdComfirmAlarm:
				// 报警编号
				// vclx报警状态
				// 报警内容
				parms = new Object[] { 36, args[0], 1, args[1],
						args[2].toString().getBytes().length, args[2] };
				break;
			case cmdGetEquitIO:
				// 设备名称
				parms = new Object[] { 1, args[0] };
				break;
			case cmdSetEquitIO:
				// 设备名称+开关状态
				parms = new Object[] { 1, args[0], 1, args[1] };

				break;
			case cmdGetPlatDutyList:
				parms = new Object[] { 36, args[0], 8,
						FileTime.date2FileTime(fmt.parse("" + args[1])), 8,
						FileTime.date2FileTime(fmt.parse("" + args[2])) };
				break;
			// Requests not listed above, such as cmdStopPlay, get an empty payload, and any
			// arguments they were given are not read.
			default:
				// 没有参数
				parms = new Object[] { };
				break;
			}
		} catch (Exception e) {
			// parms keeps its null value from before the switch, so the caller treats this request
			// as failed.
			error.append(req.toString() + "=>" + e.toString());
		}
		return parms;

	}

	/**
	 * The credentials are read through C.getSerializeValue, and each defaults to an empty string
	 * when no stored value is found.
	 */
	public void cmdLogin(int type) {
		cmdLogin(type, C.getSerializeValue("UserName", ""),
				C.getSerializeValue("UserPwd", ""));
	}

	public void cmdLogin(int type, String username, String userpwd) {
		// 发送登陆
		composeCommand(REQUST.cmdLogin, new Object[] { type, username,
				userpwd });
	}

	public void cmdEquitLogin(int type, String username, String userpwd,
			String equitx) {
		// 发送登陆
		composeCommand(REQUST.cmdEquitLogin, new Object[] { type, username,
				userpwd, equitx });
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	// 向服务器发送指令
	public void setCommend(REQUST req) {
		setCommend(req, req.cmd(), new Object[0]);
	}

	public void setCommend(REQUST req, Object[] args) {
		setCommend(req, req.cmd(), args);
	}

	/**
	 * The login id, the command code and secID are set before composeData and doPakage. The
	 * packaged bytes overwrite commendByte.
	 */
	public void setCommend(REQUST req, int secID, Object[] args) {
		Log.d(tag, "setCommend=" + req);
		Command cmdDObj = new Command();
		cmdDObj.setLoginID(id);
		cmdDObj.setCommand(req.cmd());
		cmdDObj.setSecID(secID);
		cmdDObj.composeData(args);
		commendByte = cmdDObj.doPakage();
	}

	/**
	 * The data already held by obj is packaged as is; only the login id is replaced.
	 */
	public void setCommendByObject(Command obj) {
		obj.setLoginID(id);
		commendByte = obj.doPakage();
	}
	public void setCommendByObject(Command obj,Object[] args) {
		// The array, as width/value pairs, becomes obj's data and is packaged with the login id.
		obj.setLoginID(id);
		obj.composeData(args);
		
		commendByte = obj.doPakage();
	}

	/**
	 * The error is returned only when the whole string is one run of characters in U+4E00–U+9FA5.
	 * Mixed text, for example text ending in "=>", or empty text yields "".
	 */
	public String getError() {
		String patternStr = "[\\u4e00-\\u9fa5]+";
		Pattern p_str = Pattern.compile(patternStr);
		Matcher m = p_str.matcher(error);
		if (m.find() && m.group(0).equals(error)) {
			return error;
		}
		return "";
	}

	/**
	 * The reply is unpacked into a CommandObject, and its data bytes are decoded as UTF-8.
	 */
	public String getStringInfo(byte[] rs) throws Exception {
		Command cmdDObj = new Command();
		CommandObject obj = new CommandObject();
		cmdDObj.unPakagetoObject(rs, rs.length, obj);
		return new String(obj.getData(), "UTF-8");
	}

	/**
	 * This does the same unpacking as getStringInfo but returns the whole object undecoded.
	 */
	public CommandObject getCommandResultObject(byte[] rs) {
		Command cmdDObj = new Command();
		CommandObject obj = new CommandObject();
		cmdDObj.unPakagetoObject(rs, rs.length, obj);
		return obj;
	}

	/**
	 * 解析登录后ID，同时设置
	 * 
	 * @param in
	 */
	public void parseLoginID(byte[] in) {
		// Needs at least 5 bytes. Byte 0 is skipped and bytes 1–4 become id; shorter input only
		// logs and leaves id unchanged.
		if (in.length < (4 + 1)) {
			Log.d(tag, "parseLoginID=登录数据过小");
			return;
		}
		byte[] temp = new byte[4];
		System.arraycopy(in, 1, temp, 0, temp.length);
		this.id = ByteIntLong.getInt(temp, true);
		Log.d(tag, "parseLoginID=" + this.id);
		System.out.println("parseLoginID" + this.id);
	}

	/**
	 * 得到平台id
	 * 
	 * @param in
	 * @return
	 */
	public static String parsePlatID(byte[] in) {
		// Needs at least 37 bytes. Bytes 5–36 are decoded as 32 characters in the default charset;
		// shorter input returns "".
		if (in.length < (4 + 1 + 32)) {
			Log.d(tag, "parsePlatID=登录数据过小");
			return "";
		}
		byte[] temp = new byte[32];
		System.arraycopy(in, (4 + 1), temp, 0, temp.length);
		return new String(temp);
	}

	/**
	 * Each entry pairs a command code with the number of arguments getCmdParams requires. Codes
	 * repeat: 1, 11, 25, 57 and 71 each belong to two entries.
	 */
	public enum REQUST {
		cmdDataNotEnough(-3, 0), // 数据不完整
		cmdSysError(-2, 0), // 系统错误
		cmdError(-1, 0), // 数据错误
		cmdLogin(1, 3), // 登陆
		cmdEquitLogin(1, 4), // 设备登陆
		cmdGetEquipmentInfo(25, 0), // 获取设备状态
		cmdGetActive(28, 0), // 激活指令
		cmdSendActive(27, 1), // 激活指令
		cmdPushActive(23, 0), // 状态通知
		cmdPlayRVS(2, 1), // 打开视频
		cmdRevFrame(6, 0), // 接受视频帧
		cmdRevPlayFinish(7, 0), // 接受播放完毕
		cmdFlag(0, 2), // 心跳
		cmdStopPlay(4, 0), // 停止播放视频
		cmdPlayReplay(3, 4), // 回放视频
		cmdPlayAudio(11, 0), // 打开语音
		cmdAudioData(11, 1), // 音频数据
		cmdStopAudio(13, 0), // 关闭语音
		cmdHistoryAlarmList(35, 4), // 先前报警
		cmdHistoryAlarmInfo(36, 1), // 先前报警信息详细
		cmdGps(61, 2), // gps上传
		cmdConfirmPolice(58, 5), // 确认报警
		cmdUserInfo(43, 0), // 用户信息
		cmdEquitId(67, 1), // 设置设备ID
		cmdEquitInfo(56, 1), // 设备信息
		cmdUserEquitList(57, 0), // 用户设备
		cmdUserEquitListNOLogin(57, 2), // 用户设备,未登陆
		cmdSetDuty(68, 1), // 是否进入值班
		cmdUploadEvidence(62, 3), // 视频证据上传
		cmdSendAlarm(33, 4), // 发送报警
		cmdPlatformAlarmList(70, 6), // 平台推送报警列表
		cmdPlatformAlarmInfo(71, 1), // 平台推送详细报警
		cmdHeart(9, 1), // 心跳
		cmdKeepWatchList(74, 4), // 反监控历史用户列表
		cmdRevLoginOut(49, 0), // 被踢下线
		cmdComfirmAlarm(22, 3), // 确认上级报警
		cmdEquitRegInfo(25, 0), // 签到
		cmdGetEquitIO(16, 1), // 获得设备IO状态
		cmdSetEquitIO(21, 2), // 设置设备IO状态
		cmdGetPlatDutyList(71, 3), // 分页获得平台值班人员
		cmdContralUserIDList(42, 1), // 被监控用户列表
		cmdVideoChannelName(65, 0);// 查询视频通道名称
		
		private REQUST(int cmd, int size) {
			this.cmd = cmd;
			this.argSize = size;
		}

		private int cmd;
		// 需要接收参数
		private int argSize;

		public int cmd() {
			return this.cmd;
		}

		public int argSize() {
			return this.argSize;
		}

		/**
		 * This overload looks up an entry by declaration position; for example, 3 gives cmdLogin.
		 * Out-of-range positions throw IndexOutOfBoundsException.
		 */
		public static REQUST valueOf(int ordinal) {
			if (ordinal < 0 || ordinal >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ordinal];
		}

		/**
		 * Entries are scanned in declaration order, so a repeated code resolves to its first
		 * entry; for example, 25 gives cmdGetEquipmentInfo and never cmdEquitRegInfo. An unknown
		 * code returns cmdError.
		 */
		public static REQUST valueOfByCmd(int cmd) {

			for (int i = 0; i < REQUST.values().length; i++) {

				if (REQUST.valueOf(i).cmd() == cmd) {
					return REQUST.valueOf(i);

				}

			}

			return REQUST.cmdError;
		}
	}

}
