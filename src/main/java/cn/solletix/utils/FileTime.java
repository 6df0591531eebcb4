package cn.solletix.utils;

import java.util.Date;

/**
 * Windows FILETIME：自 1601-01-01 UTC 起的 100 纳秒数
 */
public class FileTime {
	/** 1601-01-01 到 1970-01-01 的毫秒数 */
	private static final long EPOCH_DIFF_MS = 11644473600000L;

	/**
	 * Date 转 FILETIME
	 */
	public static long date2FileTime(Date date) {
		// Time 0 ms gives 116444736000000000.
		return (date.getTime() + EPOCH_DIFF_MS) * 10000L;
	}

	/**
	 * FILETIME 转 Date
	 */
	public static Date fileTime2Date(long fileTime) {
		// Integer division drops precision below a millisecond.
		return new Date(fileTime / 10000L - EPOCH_DIFF_MS);
	}
}
