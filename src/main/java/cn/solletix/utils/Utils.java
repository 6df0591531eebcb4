package cn.solletix.utils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用工具：时间字符串、文件、字节
 */
public class Utils {
	/** 默认时间格式 */
	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间字符串
	 * @param fmt 格式，如 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowStr(String fmt) {
		// A new SimpleDateFormat is made per call because the class is not thread-safe.
		return new SimpleDateFormat(fmt).format(new Date());
	}

	/**
	 * 前后若干天的时间，默认格式
	 * @param date 时间字符串，"" 为当前时间
	 * @param days 天数，负数为之前
	 */
	public static String getBeforeAfterDate(String date, int days) {
		return getBeforeAfterDate(date, days, Calendar.DAY_OF_MONTH, DEFAULT_FORMAT);
	}

	/**
	 * 前后若干单位的时间，默认格式
	 * @param field Calendar 字段，如 Calendar.HOUR_OF_DAY
	 */
	public static String getBeforeAfterDate(String date, int amount, int field) {
		return getBeforeAfterDate(date, amount, field, DEFAULT_FORMAT);
	}

	/**
	 * 前后若干单位的时间
	 * @param date 时间字符串（按 fmt），"" 为当前时间
	 * @param amount 数量，负数为之前
	 * @param field Calendar 字段
	 * @param fmt 输入与输出的格式
	 */
	public static String getBeforeAfterDate(String date, int amount, int field, String fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		Calendar cal = Calendar.getInstance();
		// An empty string and an unparsable date both mean now.
		if (!"".equals(date)) {
			try {
				cal.setTime(sdf.parse(date));
			} catch (ParseException e) {
				// 解析不了则按当前时间
				e.printStackTrace();
			}
		}
		// Calendar carries into larger fields, so day 31 plus 1 day moves into the next month.
		cal.add(field, amount);
		return sdf.format(cal.getTime());
	}

	/**
	 * 比较两个时间（yyyy-MM-dd HH:mm:ss）
	 * @return a 早于 b 为 -1，相同为 0，晚于为 1；解析失败为 0
	 */
	public static int compareDate(String a, String b) {
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_FORMAT);
		try {
			long ta = sdf.parse(a).getTime();
			long tb = sdf.parse(b).getTime();
			if (ta < tb)
				return -1;
			else if (ta > tb)
				return 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Equal times and unparsable input both return 0, so callers cannot tell them apart.
		return 0;
	}

	/**
	 * 删除文件；目录连同其中的文件一起删除
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files)
					deleteFile(f);
			}
		}
		// Children go first because a non-empty directory cannot be deleted.
		file.delete();
	}

	/**
	 * 读一次输入流（阻塞）
	 * @param size 最多读的字节数
	 * @return 读到的字节（长度即读到的数量）
	 * @throws IOException 流已结束（对方关闭）时抛 EOFException
	 */
	public static byte[] inputStreamToBtye(InputStream in, int size) throws IOException {
		byte[] buf = new byte[size];
		// One read may return fewer than size bytes. A size of 0 yields an empty array.
		int len = in.read(buf, 0, size);
		if (len < 0)
			throw new EOFException("输入流已结束");
		byte[] rs = new byte[len];
		System.arraycopy(buf, 0, rs, 0, len);
		return rs;
	}

	/**
	 * int 转 4 字节，低位在前（little-endian）
	 */
	public static byte[] intToBytes(int value) {
		// Keeps the first 4 little-endian bytes, so 1 gives 01 00 00 00.
		return Arrays.copyOf(ByteIntLong.getBytes(value, false), 4);
	}
}
