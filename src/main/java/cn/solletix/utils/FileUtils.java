/*
 * File helpers rooted at one folder under external storage. The folder path is fixed in the
 * constructor with a trailing slash, and each method appends a file name to it.
 */
package cn.solletix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.os.Environment;
import android.util.Log;

/**
 * 外部存储（SD 卡）上某个目录里的文件
 */
public class FileUtils {
	private static final String tag = "FileUtils";
	private String SDPATH;

	/**
	 * @param folder 外部存储下的目录名
	 */
	public FileUtils(String folder) {
		// Example: folder "logs" with storage root /sdcard gives /sdcard/logs/.
		SDPATH = Environment.getExternalStorageDirectory() + "/" + folder + "/";
	}

	/**
	 * @return 目录路径，以 "/" 结尾
	 */
	public String getSDPATH() {
		return SDPATH;
	}

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	public boolean deleteSDFile(String fileName) {
		// Returns false if the file is missing or can't be deleted.
		return new File(SDPATH + fileName).delete();
	}

	/**
	 * @return 文件字节数，文件不存在为 0
	 */
	public long getFileSize(String fileName) {
		return new File(SDPATH + fileName).length();
	}

	/**
	 * 把输入流写入目录下的文件（目录不存在则创建，已有文件被覆盖）
	 */
	public void write2SDFromInput(String fileName, InputStream input) {
		OutputStream output = null;
		try {
			// mkdirs also creates missing parent folders and does nothing if the folder already
			// exists.
			new File(SDPATH).mkdirs();
			output = new FileOutputStream(new File(SDPATH + fileName));
			byte[] buffer = new byte[4 * 1024];
			int len;
			// The input stream is read to its end but not closed here; the caller owns it.
			while ((len = input.read(buffer)) != -1)
				output.write(buffer, 0, len);
			output.flush();
		} catch (IOException e) {
			// Errors are logged, not thrown, so a failed copy may leave a partial file.
			Log.d(tag, "write2SDFromInput=" + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
