/*
 * Frames outgoing commands and splits an incoming byte stream into packets, with the native
 * library doing the byte-level work. unPakage(byte[]) buffers input in cacaheData across calls,
 * and verfiyStart drops any bytes before the start sign. findPakageFinish reports whether a whole
 * packet is present, and each whole packet is handed with this object to unPakagetoObject before
 * the callback fires. The static block loads the library when the class loads, so it must be
 * available before any native method is called.
 */
package cn.com.ixtator.skyeyescommand;

import android.util.Log;

import java.util.Arrays;

/**
 *	用于数据封包，解包
 */
public class Command extends CommandObject {

	static {
		System.loadLibrary("IxtatorCommand");
	}

	private static String tag = "Command";

	/**
	 * Bytes received but not yet consumed. It is null when nothing is pending, and unPakage then
	 * treats the next input as a fresh stream.
	 */
	private byte[] cacaheData;

	/**
	 * Marker that must begin every packet; verfiyStart searches the cache for it.
	 */
	private final byte[] startSign = { 0x48, 0x72, 0x49, 0x3c };

	/**
	 * Scan position of verfiyStart, kept between calls so a failed search resumes instead of
	 * restarting at 0.
	 */
	private int startInt = 0;

	/**
	 * Notified after each packet. When it is null, unPakage returns after the first packet and
	 * leaves any remainder cached.
	 */
	private UnPackageCallBack callObj;

	public void setUnPackageCallBack(UnPackageCallBack obj){
		this.callObj=obj;
	}
	
	/**
	 * 封包
	 * 
	 * @return 封包后的数据
	 */
	public byte[] doPakage() {
		byte[] returnByte = null;
		try {
			// The header fields and body come from this object. Any exception, including the one
			// from a null body when getData().length is read, yields an empty array instead.
			returnByte = doPakage(getLoginID(), getCommand(), getSecID(), getData(), getData().length);
		} catch (Exception e) {
			e.printStackTrace();
			returnByte = new byte[0];
		}
		return returnByte;
	}

	/**
	 * 按包分包，支持粘包，多包数据
	 * 
	 * @param in
	 *            拆包数据
	 */
	public boolean unPakage(byte[] in) {
		// This never becomes true, so the method returns true only through the early return below,
		// when a packet was handled with no callback set.
		boolean isUnPackageSuc = false;
		int inSize = in.length;
		if (cacaheData == null) {//--------初始化，如果还没有数据包
			cacaheData = new byte[inSize];
			System.arraycopy(in, 0, cacaheData, 0, inSize);
			// The cache is kept even when no sign is found yet, so the next call appends to it and
			// the search resumes.
			if (!verfiyStart())
				return false;
		} else {//----------如果有上次遗留数据
			// The new bytes go after the leftover, keeping stream order so a packet split across
			// reads is rejoined.
			int tempLen = cacaheData.length;
			byte[] temp = new byte[tempLen + inSize];
			System.arraycopy(cacaheData, 0, temp, 0, tempLen);
			System.arraycopy(in, 0, temp, tempLen, inSize);
			cacaheData = null;
			cacaheData = new byte[temp.length];
			System.arraycopy(temp, 0, cacaheData, 0, temp.length);
		}
		int needDataSize = 0;

		do {//------------循环数据包
			if (!verfiyStart())//--------验证初始化前缀
				break;
			// A positive result counts the bytes still missing. Zero or negative means a whole
			// packet ends -needDataSize bytes before the cache end. For example, a 600-byte cache
			// holding a 484-byte packet returns -116, giving usedSize 484 and saveSize 116.
			needDataSize = findPakageFinish(cacaheData, cacaheData.length);
			if (needDataSize > 0) // -------------数据未包尾
				break;
			int usedSize = cacaheData.length + needDataSize;
			int saveSize = 0 - needDataSize;
			byte[] temp = new byte[usedSize];
			System.arraycopy(cacaheData, 0, temp, 0, usedSize);
			unPakagetoObject(temp, usedSize, this);
			// The remainder becomes the new cache, and the loop repeats while needDataSize is
			// negative, so stuck-together packets are handled in one call.
			if (saveSize > 0) { // --------是否有剩余数据，如有，保留下来
				temp = new byte[saveSize];
				System.arraycopy(cacaheData, usedSize, temp, 0, saveSize);
				cacaheData = null;
				cacaheData = new byte[temp.length];
				System.arraycopy(temp, 0, cacaheData, 0, temp.length);
			} else {
				cacaheData = null;
			}
			// With no callback, the method returns after one packet, and any remainder waits for
			// the next call.
			if (callObj == null) {
				return true;
			} else
				callObj.revUnPackage();
		} while (needDataSize < 0);

		// Logged when the last pass stopped with a nonzero value. cacaheData is not null here,
		// since it is only cleared when that value is zero.
		if (needDataSize != 0)
			Log.d(tag, "现在已有=" + cacaheData.length + "，数据不足=" + needDataSize);
		return isUnPackageSuc;
	}

	/**
	 * 验证前缀
	 * 
	 * @return 返回验证结果
	 */
	private boolean verfiyStart() {
		// Needs more than four cached bytes. Scanning starts at startInt, which survives between
		// calls, so bytes checked by an earlier call are not checked again, save the last three,
		// which may begin a sign cut by the read. On success the sign sits at offset 0 and
		// startInt is back to 0.
		boolean verfyIsTrue = false;
		int len = cacaheData.length;
		if (cacaheData.length > 4) {
			for (; startInt < len;) {
				// 每次从前缀首字节重新比较
				for (int index = 0; index < startSign.length && startInt < len;) {
					// For example, a comparison starting at offset 10 that fails on the second
					// sign byte leaves index 2 and startInt 12. The subtraction below then
					// restarts at 11.
					if (startSign[index++] != cacaheData[startInt++]) {
						startInt -= index - 1;// 不符时从本次比较起点的下一字节重新比较
						break;
					}
					if (index == startSign.length) {
						// startInt has run just past the sign, so subtracting the sign length
						// gives the offset where the sign begins.
						startInt = startInt - startSign.length;
						if (startInt != 0) {// 前缀不在开头，丢弃头部垃圾数据
							Log.d(tag, "扔掉数据大小=" + startInt);
							byte[] temp = new byte[len - startInt];
							System.arraycopy(cacaheData, startInt, temp, 0, len - startInt);
							cacaheData = null;
							cacaheData = new byte[temp.length];
							System.arraycopy(temp, 0, cacaheData, 0, temp.length);
							startInt = 0;
						}
						return true;
					}
				}
			}
			startInt = Math.max(0, len - (startSign.length - 1));
		} else {
			// With four bytes or fewer, nothing is searched and startInt is left unchanged.
			Log.d(tag, "数据包过小=" + Arrays.toString(cacaheData));
		}
		return verfyIsTrue;
	}

	/**
	 * Feeds a fixed 484-byte buffer through unPakage and logs the header fields and body then held
	 * by this object. No callback needs to be set for the fields to be read afterwards.
	 */
	public void test() {

		byte[] in = new byte[484];
		in[0] = 72;
		in[1] = 114;
		in[2] = 73;
		in[3] = 60;
		in[4] = -40;
		in[5] = 1;
		in[8] = -11;
		in[9] = 79;
		in[10] = 119;
		in[11] = -43;
		in[13] = 74;
		in[15] = 2;
		in[16] = -28;
		in[17] = -65;
		in[18] = -99;
		in[19] = -27;
		in[20] = -82;
		in[21] = -119;
		in[22] = 66;
		in[32] = -67;
		in[33] = 47;
		in[34] = -45;
		in[35] = -101;
		in[36] = -74;
		in[37] = -125;
		in[38] = 113;
		in[39] = 64;
		in[40] = 53;
		in[41] = -48;
		in[42] = 124;
		in[43] = -50;
		in[44] = -35;
		in[45] = 14;
		in[46] = 86;
		in[47] = 64;
		in[48] = -86;
		in[49] = 60;
		in[50] = -88;
		in[51] = -121;
		in[52] = 98;
		in[53] = 1;
		in[54] = -49;
		in[55] = 1;
		in[56] = -86;
		in[57] = -102;
		in[58] = 120;
		in[59] = 58;
		in[60] = 99;
		in[61] = 1;
		in[62] = -49;
		in[63] = 1;
		in[64] = 70;
		in[65] = 73;
		in[66] = 81;
		in[67] = 76;
		in[68] = 65;
		in[69] = 83;
		in[70] = 69;
		in[71] = 73;
		in[72] = 70;
		in[73] = 70;
		in[74] = 65;
		in[75] = 83;
		in[76] = 70;
		in[77] = 74;
		in[78] = 76;
		in[79] = 70;
		in[80] = 79;
		in[81] = 73;
		in[82] = 81;
		in[83] = 87;
		in[84] = 69;
		in[85] = 79;
		in[86] = 73;
		in[87] = 82;
		in[88] = 50;
		in[89] = 51;
		in[90] = 56;
		in[91] = 55;
		in[92] = 52;
		in[93] = 50;
		in[94] = 57;
		in[95] = 74;
		in[96] = 70;
		in[97] = 73;
		in[98] = 81;
		in[99] = 76;
		in[100] = 65;
		in[101] = 83;
		in[102] = 69;
		in[103] = 73;
		in[104] = 70;
		in[105] = 70;
		in[106] = 65;
		in[107] = 83;
		in[108] = 70;
		in[109] = 74;
		in[110] = 76;
		in[111] = 70;
		in[112] = 79;
		in[113] = 73;
		in[114] = 81;
		in[115] = 87;
		in[116] = 69;
		in[117] = 79;
		in[118] = 73;
		in[119] = 82;
		in[120] = 50;
		in[121] = 51;
		in[122] = 56;
		in[123] = 55;
		in[124] = 52;
		in[125] = 50;
		in[126] = 57;
		in[127] = 74;
		in[128] = -27;
		in[129] = -73;
		in[130] = -95;
		in[131] = -26;
		in[132] = -101;
		in[133] = -76;
		in[134] = -25;
		in[135] = -126;
		in[136] = -71;
		in[137] = 66;
		in[256] = -67;
		in[257] = 47;
		in[258] = -45;
		in[259] = -101;
		in[260] = -74;
		in[261] = -125;
		in[262] = 113;
		in[263] = 64;
		in[264] = 53;
		in[265] = -48;
		in[266] = 124;
		in[267] = -50;
		in[268] = -35;
		in[269] = 14;
		in[270] = 86;
		in[271] = 64;
		in[272] = -86;
		in[273] = -76;
		in[274] = -23;
		in[275] = 82;
		in[276] = 101;
		in[277] = 1;
		in[278] = -49;
		in[279] = 1;
		in[280] = -86;
		in[281] = 44;
		in[282] = 43;
		in[283] = 30;
		in[284] = 104;
		in[285] = 1;
		in[286] = -49;
		in[287] = 1;
		in[288] = 76;
		in[289] = 65;
		in[290] = 83;
		in[291] = 69;
		in[292] = 73;
		in[293] = 70;
		in[294] = 70;
		in[295] = 65;
		in[296] = 83;
		in[297] = 70;
		in[298] = 74;
		in[299] = 76;
		in[300] = 70;
		in[301] = 79;
		in[302] = 73;
		in[303] = 81;
		in[304] = 87;
		in[305] = 69;
		in[306] = 79;
		in[307] = 73;
		in[308] = 82;
		in[309] = 50;
		in[310] = 51;
		in[311] = 56;
		in[312] = 55;
		in[313] = 52;
		in[314] = 50;
		in[315] = 57;
		in[316] = 74;
		in[317] = 70;
		in[318] = 73;
		in[319] = 81;
		in[320] = 76;
		in[321] = 65;
		in[322] = 83;
		in[323] = 69;
		in[324] = 73;
		in[325] = 70;
		in[326] = 70;
		in[327] = 65;
		in[328] = 83;
		in[329] = 70;
		in[330] = 74;
		in[331] = 76;
		in[332] = 70;
		in[333] = 79;
		in[334] = 73;
		in[335] = 81;
		in[336] = 87;
		in[337] = 69;
		in[338] = 79;
		in[339] = 73;
		in[340] = 82;
		in[341] = 50;
		in[342] = 51;
		in[343] = 56;
		in[344] = 55;
		in[345] = 52;
		in[346] = 50;
		in[347] = 57;
		in[348] = 74;
		in[349] = 70;
		in[350] = 73;
		in[351] = 81;
		in[352] = -27;
		in[353] = -73;
		in[354] = -95;
		in[355] = -26;
		in[356] = -101;
		in[357] = -76;
		in[358] = -25;
		in[359] = -126;
		in[360] = -71;
		in[361] = 65;
		in[480] = 62;
		in[481] = 104;
		in[482] = 82;
		in[483] = 105;
		
		unPakage(in);
		Log.d(tag, "getLoginID>>>>>>=" + getLoginID());
		Log.d(tag, "getCommand>>>>>>=" + getCommand());
		Log.d(tag, "getState>>>>>>=" + getState());
		Log.d(tag, "getSecID>>>>>>=" + getSecID());
		Log.d(tag, "getDataSize>>>>>>=" + getDataSize());
		Log.d(tag, "getDataSize>>>>>>=" + getData().length);
		Log.d(tag, Arrays.toString(getData()) + "->>>>>>");
	}

	/**
	 * 封包原生封装
	 * 
	 * @param loginID
	 *            用户ID
	 * @param command
	 *            命令
	 * @param secID
	 *            包序号
	 * @param data
	 *            包体数据
	 * @param length 数据长度
	 * @return 封包数据
	 */
	public native byte[] doPakage(int loginID, int command, int secID, byte[] data, int length);

	/**
	 * 拆包原生封装
	 * 
	 * @param in
	 *            拆包数据
	 * @param inSize
	 *            数据长度
	 * @param obj
	 *            拆包对象
	 * @return 返回结果
	 */
	public native int unPakage(byte[] in, int inSize, byte[] obj);

	/**
	 * 拆包到对象
	 * 
	 * @param in
	 *            拆包数据
	 * @param inSize
	 *            数据长度
	 * @param obj
	 *            拆包对象
	 * @return 返回结果
	 */
	public native int unPakagetoObject(byte[] in, int inSize, CommandObject obj);

	/**
	 * 查找数据包结尾
	 * 
	 * @param data
	 *            检索数据
	 * @param length
	 *            检索长度
	 * @return 返回结果
	 */
	public native int findPakageFinish(byte[] data, int length);

	/**
	 * 分包成功提示
	 */
	public interface UnPackageCallBack {
		/**
		 * Called right after a packet goes to unPakagetoObject and before the next packet is
		 * processed.
		 */
		public void revUnPackage();
	}
}
