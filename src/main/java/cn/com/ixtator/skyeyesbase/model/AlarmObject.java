/*
 * Holds one alarm record and converts it between three forms. One is a ';'-separated text line:
 * parse reads it and getContent writes it, both in the same ten-field order. Another is a binary
 * command payload, read by initByCommandObject and initByCommandObject2 with different header
 * layouts. The third is the copy kept through C under the CURRENT_ALARM key, which intance()
 * rebuilds, saveCurrent writes, isExistCurret checks and deleteCurrent clears. Types 109 and 110
 * carry longitude, latitude and a description in place of image bytes.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.util.Log;

import cn.solletix.utils.ByteIntLong;
import cn.solletix.utils.FileTime;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyescommand.CommandObject;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmObject {
	public static final String CURRENT_ALARM = "CURRENT_ALARM";
	public static final String CURRENT_ALARM_NOTICEID = "CURRENT_ALARM_NOTICEID";
	private static final String tag = "AlarmObject";
	private String id = "";
	private int channel = 0;
	private String time = "";
	private String contentType = "";
	private String revEquitID = "";
	private String sendEquitID = "";
	private int type = 0;
	private double lon = 0;
	private double lat = 0;
	private String describe = "";
	private byte[] imageByte;
	/**
	 * Set only by the no-argument intance(), holding the last alarm rebuilt from storage.
	 */
	private static AlarmObject obj;

	private AlarmObject(String content) throws AlarmException {
		parse(content);
	}

	public AlarmObject() {
	}

	public String getId() {
		return id;
	}

	public int getChannel() {
		return channel;
	}

	public String getTime() {
		return time;
	}

	public String getContentType() {
		return contentType;
	}

	public String getRevEquitID() {
		return revEquitID;
	}

	public String getSendEquitID() {
		return sendEquitID;
	}

	public int getType() {
		return type;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public String getDescribe() {
		return describe;
	}

	public byte[] getImageByte() {
		return imageByte;
	}

	public void setImageByte(byte[] imageByte) {
		// The array is copied into a new one; a null argument throws NullPointerException at
		// .length.
		this.imageByte = new byte[imageByte.length];
		System.arraycopy(imageByte, 0, this.imageByte, 0, imageByte.length);
	}

	/**
	 * Field order matches the indices parse reads, so parse(getContent()) restores every field;
	 * the trailing "<EOF>" becomes an eleventh element that parse ignores, and it keeps split from
	 * dropping empty fields at the end.
	 */
	public String getContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(id + ";");
		sb.append(channel + ";");
		sb.append(time + ";");
		sb.append(contentType + ";");
		sb.append(revEquitID + ";");
		sb.append(type + ";");
		sb.append(lon + ";");
		sb.append(lat + ";");
		sb.append(describe + ";");
		sb.append(sendEquitID + ";");
		sb.append("<EOF>");
		Log.d(tag, "getContent=" + sb.toString());
		return sb.toString();
	}

	public String getEquitUserName() {
		// First half of sendEquitID, e.g. characters 0 to 15 of a 32-character value; odd lengths
		// round the half down.
		return sendEquitID.substring(0, sendEquitID.length() / 2);
	}

	public String getEquitUserPwd() {
		// Fixed characters 16 to 31, so a sendEquitID shorter than 32 characters throws
		// StringIndexOutOfBoundsException.
		return sendEquitID.substring(16, 32);
	}

	public AlarmObject setContent(String content) throws AlarmException {
		this.parse(content);
		return this;
	}

	public AlarmObject setId(String id) {
		this.id = id;
		return this;
	}

	public AlarmObject setChannel(int channel) {
		this.channel = channel;
		return this;
	}

	public AlarmObject setTime(String time) {
		this.time = time;
		return this;
	}

	public AlarmObject setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public AlarmObject setRevEquitID(String revEquitID) {
		this.revEquitID = revEquitID;
		return this;
	}

	public AlarmObject setSendEquitID(String sendEquitID) {
		this.sendEquitID = sendEquitID;
		return this;
	}

	public AlarmObject setType(int type) {
		this.type = type;
		return this;
	}

	public AlarmObject setLon(double lon) {
		this.lon = lon;
		return this;
	}

	public AlarmObject setLat(double lat) {
		this.lat = lat;
		return this;
	}

	public AlarmObject setDescribe(String describe) {
		this.describe = describe;
		return this;
	}

	public void parse(String content) throws AlarmException {
		Log.d(tag, "parse=" + content);
		String[] rs = content.split(";");
		// This check runs after split but still catches "", since splitting "" yields one empty
		// element.
		if ("".equals(content)) {
			throw new AlarmException("报警数据为空");
		}
		// String.split drops trailing empty strings, so text whose last fields are empty and has
		// no terminator like "<EOF>" can count fewer than ten and fail here.
		if (rs.length < 10) {
			throw new AlarmException("报警数据长度不够");
		}
		this.id = rs[0];
		// A non-numeric channel or type throws NumberFormatException, which is not an
		// AlarmException.
		this.channel = Integer.parseInt(rs[1]);
		this.time = rs[2];
		this.contentType = rs[3];
		this.revEquitID = rs[4];
		this.type = Integer.parseInt(rs[5]);
		// Empty lon, lat or describe keep the current values: the defaults on a new object, or
		// whatever setContent's target already held.
		if (!"".equals(rs[6])) {
			this.lon = Double.parseDouble(rs[6]);
		}
		if (!"".equals(rs[7])) {
			this.lat = Double.parseDouble(rs[7]);
		}
		if (!"".equals(rs[8])) {
			this.describe = rs[8];
		}
		this.sendEquitID = rs[9];
	}

	/**
	 * With nothing stored, the default "" makes parse throw AlarmException; on success the result
	 * is also kept in obj.
	 */
	public static AlarmObject intance() throws AlarmException {
		String content = C.getSerializeValue(CURRENT_ALARM, "");
		obj = new AlarmObject(content);
		return obj;
	}

	public static AlarmObject intance(String str) throws AlarmException {
		return new AlarmObject(str);
	}

	/**
	 * Payload layout: bytes 0 to 35 are the id in UTF-8, 36 the type byte, 37 the channel, 38 to
	 * 45 the time, and 46 onward the image or help data; data under 46 bytes makes the imgByte
	 * size negative and throws.
	 */
	public static AlarmObject initByCommandObject(CommandObject rsObj) {
		int alarmLen = rsObj.getData().length;
		byte[] idByte = new byte[36];
		byte[] alarmType = new byte[1];
		byte[] channelByte = new byte[1];
		byte[] timeByte = new byte[8];
		byte[] imgByte = new byte[alarmLen - 46];
		System.arraycopy(rsObj.getData(), 0, idByte, 0, 36);
		System.arraycopy(rsObj.getData(), 36, alarmType, 0, 1);
		System.arraycopy(rsObj.getData(), 37, channelByte, 0, 1);
		System.arraycopy(rsObj.getData(), 38, timeByte, 0, 8);
		System.arraycopy(rsObj.getData(), 46, imgByte, 0, alarmLen - 46);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The 8 time bytes go through ByteIntLong.getLong and FileTime.fileTime2Date, then are
		// formatted in the device's default time zone.
		Date dt = FileTime.fileTime2Date(ByteIntLong.getLong(timeByte, true));
		String time = sdf.format(dt);
		String id = "";
		try {
			// All 36 bytes are decoded with no trimming, so any padding bytes stay in the id.
			id = new String(idByte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(tag, e.toString());
			e.printStackTrace();
		}
		Log.i(tag, id + "=>报警类型=>"
				+ Integer.toBinaryString(alarmType[0] & 0xff));
		// The high bit picks alarm or notice and the low seven bits (mask 127) are the type, e.g.
		// 0xED gives an alarm of type 0x6D = 109.
		String typeStr = ((alarmType[0] & 0x80) > 0) ? "报警" : "提示";
		int typeMask = Integer.parseInt("1111111", 2);
		int typeInt = alarmType[0] & typeMask;
		AlarmObject aObj = new AlarmObject();
		// The channel byte is signed, so values from 0x80 up become negative channels.
		aObj.setId(id).setChannel(channelByte[0]).setTime(time)
				.setContentType(typeStr).setType(typeInt);
		// Help data is 8 bytes of longitude and 8 of latitude, each read as a long and
		// reinterpreted as double bits, then describe in the platform default charset; fewer than
		// 16 bytes throws.
		if (typeInt == 109 || typeInt == 110) {// 主动求助额外信息
			byte[] lonByte = new byte[8];
			byte[] latByte = new byte[8];
			byte[] msByte = new byte[imgByte.length - 16];
			System.arraycopy(imgByte, 0, lonByte, 0, 8);
			System.arraycopy(imgByte, 8, latByte, 0, 8);
			System.arraycopy(imgByte, 16, msByte, 0, imgByte.length - 16);
			aObj.setLon(Double.longBitsToDouble(ByteIntLong.getLong(lonByte,
					true)));
			aObj.setLat(Double.longBitsToDouble(ByteIntLong.getLong(latByte,
					true)));
			aObj.setDescribe(new String(msByte));
		} else {
			aObj.setImageByte(imgByte);
		}
		return aObj;
	}

	/**
	 * Same decoding as initByCommandObject with a 64-byte header: 0 to 35 id, 36 to 52 further
	 * fields, 53 type, 54 channel, 55 alarm flag, 56 to 63 time, 64 onward image or help data;
	 * fewer than 64 bytes throws.
	 */
	public static AlarmObject initByCommandObject2(CommandObject cmdObj) {
		int alarmLen = cmdObj.getData().length;
		byte[] idByte = new byte[36];
		byte[] nameByte = new byte[16];
		byte[] statusByte = new byte[1];
		byte[] alarmType = new byte[1];
		byte[] channelByte = new byte[1];
		byte[] isAlaramByte = new byte[1];
		byte[] timeByte = new byte[8];
		byte[] imgByte = new byte[alarmLen - 64];

		System.arraycopy(cmdObj.getData(), 0, idByte, 0, 36);
		System.arraycopy(cmdObj.getData(), 36, nameByte, 0, 16);
		System.arraycopy(cmdObj.getData(), 52, statusByte, 0, 1);
		System.arraycopy(cmdObj.getData(), 53, alarmType, 0, 1);
		System.arraycopy(cmdObj.getData(), 54, channelByte, 0, 1);
		System.arraycopy(cmdObj.getData(), 55, isAlaramByte, 0, 1);
		System.arraycopy(cmdObj.getData(), 56, timeByte, 0, 8);
		System.arraycopy(cmdObj.getData(), 64, imgByte, 0, alarmLen - 64);
		String id = "";
		try {
			id = new String(idByte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(tag, e.toString());
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = FileTime.fileTime2Date(ByteIntLong.getLong(timeByte, true));
		String time = sdf.format(dt);
		// Alarm or notice comes from a positive flag byte, compared as a signed Java byte, instead
		// of the type's high bit; the type is still masked to seven bits.
		String typeStr = (isAlaramByte[0] > 0) ? "报警" : "提示";
		int typeMask = Integer.parseInt("1111111", 2);
		int typeInt = alarmType[0] & typeMask;
		AlarmObject aObj = new AlarmObject();
		aObj.setId(id).setChannel(channelByte[0]).setTime(time)
				.setContentType(typeStr).setType(typeInt);
		if (typeInt == 109 || typeInt == 110) {// 主动求助额外信息
			byte[] lonByte = new byte[8];
			byte[] latByte = new byte[8];
			byte[] msByte = new byte[imgByte.length - 16];
			System.arraycopy(imgByte, 0, lonByte, 0, 8);
			System.arraycopy(imgByte, 8, latByte, 0, 8);
			System.arraycopy(imgByte, 16, msByte, 0, imgByte.length - 16);
			aObj.setLon(Double.longBitsToDouble(ByteIntLong.getLong(lonByte,
					true)));
			aObj.setLat(Double.longBitsToDouble(ByteIntLong.getLong(latByte,
					true)));
			aObj.setDescribe(new String(msByte));
		} else {
			aObj.setImageByte(imgByte);
		}
		return aObj;
	}

	/**
	 * True for any non-empty stored string, whether or not it would parse.
	 */
	public static boolean isExistCurret() {
		String content = C.getSerializeValue(CURRENT_ALARM, "");
		return !"".equals(content);
	}

	/**
	 * Stores the string as given, whereas the instance method stores getContent().
	 */
	public static void saveCurrent(String str) {
		C.saveSerialFile(CURRENT_ALARM, str);
	}

	public void saveCurrent() throws AlarmException {
		C.saveSerialFile(CURRENT_ALARM, this.getContent());
	}

	public static void deleteCurrent() {
		C.deleteSerialFile(CURRENT_ALARM);
	}

	/**
	 * Codes 0x6D and 0x6E are types 109 and 110, the ones decoded with coordinates; unlisted codes
	 * such as 0x67 give "未知报警：" plus the decimal type.
	 */
	public String getTypeName() {
		String rs = "";
		switch (this.type) {
		// 普通视频分析事件类型
		case 0x01:
			rs = "警戒区检测(室外) ";
			break;
		case 0x02:
			rs = "徘徊2";
			break;
		case 0x03:
			rs = "面部检测";
			break;
		case 0x04:
			rs = "偷窃";
			break;
		case 0x05:
			rs = "滞留";
			break;
		case 0x06:
			rs = "脱岗";
			break;
		case 0x07:
			rs = "人群聚集";
			break;
		case 0x08:
			rs = "火灾烟雾混合检测";
			break;
		case 0x09:
			rs = "速度异常";
			break;
		case 0x0A:
			rs = "出入检测";
			break;
		case 0x0B:
			rs = "尾随";
			break;
		case 0x0C:
			rs = "ATM面板分析";
			break;
		case 0x0D:
			rs = "蒙面识别";
			break;
		case 0x0E:
			rs = "打架斗殴";
			break;
		// 热成像视频分析事件类型
		case 0x65:
			rs = "体温探测";
			break;

		// E面通视频分析事件
		case 0x66:
			rs = "E面通人脸识别 ";
			break;
		case 0x68:
			rs = "利普车牌识别";
			break;

		// 非实时报警
		case 0x69:
			rs = "周界报警主机触发";
			break;
		case 0x6A:
			rs = "DVR报警输入触发";
			break;
		case 0x6B:
			rs = "联动卡输入触发";
			break;
		case 0x6C:
			rs = "视频源故障";
			break;
		case 0x6D:
			rs = "用户远程强制触发报警";
			break;
		case 0x6E:
			rs = "紧急求援";
			break;
		case 0x6F:
			rs = "待确认报警";
			break;
		case 0x70:
			rs = "开门";
			break;
		case 0x71:
			rs = "关门";
			break;
		default:
			rs = "未知报警：" + type;
		}
		return rs;
	}

	/**
	 * An inner, non-static class, so creating one needs an enclosing AlarmObject, as parse has.
	 */
	public class AlarmException extends Exception {
		private static final long serialVersionUID = 3L;

		public AlarmException(String msg) {
			super(msg);
		}

		public AlarmException(String msg, Throwable ex) {
			super(msg, ex);
		}

		public AlarmException(Throwable ex) {
			super(ex);
		}
	}

}
