package cn.solletix.utils;

/**
 * 字节与 int/long 互转。协议数据都是低位在前（little-endian）：
 * 写用 getBytes(v, false)，读用 getInt/getLong(bytes, true)。
 */
public class ByteIntLong {

	/**
	 * long 转 8 字节
	 * @param bigEndian false 低位在前（little-endian），true 高位在前（big-endian）
	 */
	public static byte[] getBytes(long value, boolean bigEndian) {
		byte[] rs = new byte[8];
		for (int i = 0; i < 8; i++) {
			// In little-endian order, 0x0102 gives 02 01 00 00 00 00 00 00.
			byte b = (byte) (value >> (8 * i));
			if (bigEndian)
				rs[7 - i] = b;
			else
				rs[i] = b;
		}
		return rs;
	}

	/**
	 * 字节转 int（最多取 4 个字节）
	 * @param littleEndian true 低位在前（little-endian），false 高位在前（big-endian）
	 */
	public static int getInt(byte[] bytes, boolean littleEndian) {
		return (int) toLong(bytes, littleEndian, 4);
	}

	/**
	 * 字节转 long（最多取 8 个字节）
	 * @param littleEndian true 低位在前（little-endian），false 高位在前（big-endian）
	 */
	public static long getLong(byte[] bytes, boolean littleEndian) {
		return toLong(bytes, littleEndian, 8);
	}

	private static long toLong(byte[] bytes, boolean littleEndian, int max) {
		// Shorter arrays read fewer bytes, so {0x01, 0x02} in little-endian gives 0x0201. Bytes
		// past max are ignored.
		int len = Math.min(bytes.length, max);
		long rs = 0;
		for (int i = 0; i < len; i++) {
			// & 0xFF stops sign extension, so byte 0xFF adds 255, not -1.
			long b = bytes[i] & 0xFF;
			if (littleEndian)
				rs |= b << (8 * i);
			else
				rs = (rs << 8) | b;
		}
		return rs;
	}
}
