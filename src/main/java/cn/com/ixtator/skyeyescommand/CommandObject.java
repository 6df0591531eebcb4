/*
 * Holds the header fields and body of one packet, which Command reads when framing, and builds the
 * body from typed values. composeData reads its argument as pairs of a byte width and a value. It
 * writes each value's bytes into a slot of that width and stores the joined result through
 * setData.
 */
package cn.com.ixtator.skyeyescommand;

import cn.solletix.utils.ByteIntLong;
import cn.solletix.utils.Utils;

/**
 * 指令有效封包数据
 */
public class CommandObject {
	private int loginID;// 用户ID
	private int command;// 命令
	private int secID;// 包序号
	private int state;// 状态
	private int dataSize;// 数据长度
	private byte[] data;// 数据

	public int getLoginID() {
		return loginID;
	}

	public void setLoginID(int loginID) {
		this.loginID = loginID;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getSecID() {
		return secID;
	}

	public void setSecID(int secID) {
		this.secID = secID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = null;
		this.data = data;
	}

	/**
	 * 组装包体数据
	 * 
	 * @param data
	 *            数据源内容
	 */
	public void composeData(Object[] data) {
		byte[] contentByte = new byte[0];
		int minLen = 0;
		// Even indexes hold widths, parsed from their string form, and odd indexes hold values. An
		// odd-length array throws when data[i + 1] is read on the last pass.
		for (int i = 0; i < data.length; i += 2) {
			Object value = data[i + 1];
			int len = Integer.parseInt(data[i] + "");
			// temp is the grown buffer: earlier content is copied in, and the new slot starts
			// zero-filled.
			byte[] temp = new byte[minLen + len];
			if (contentByte.length != 0)
				System.arraycopy(contentByte, 0, temp, 0, contentByte.length);
			contentByte = new byte[minLen + len];
			byte[] needByte = null;
			if (value instanceof String) {
				String needValue = String.valueOf(value);
				needByte = needValue.getBytes();
			} else if (value instanceof Integer) {
				int needValue = Integer.parseInt(value + "");
				needByte = Utils.intToBytes(needValue);
			} else if (value instanceof Long) {
				long needValue = Long.parseLong(value + "");
				needByte = ByteIntLong.getBytes(needValue, false);
			} else if (value instanceof Double) {
				double needValue = Double.parseDouble(value + "");
				long valueLong = Double.doubleToLongBits(needValue);
				needByte = ByteIntLong.getBytes(valueLong, false);
			}
			// Bytes longer than the slot are cut to len, and shorter ones leave zero padding. For
			// example, {4, 7, 8, "ab"} gives 12 bytes, with "ab" followed by six zeros. A value of
			// any other type leaves needByte null, and this copy throws.
			System.arraycopy(needByte, 0, temp, minLen, (len > needByte.length ? needByte.length : len));
			minLen += len;
			System.arraycopy(temp, 0, contentByte, 0, (minLen > temp.length ? temp.length : minLen));
		}
		setData(contentByte);
	}
}
