/*
 * Stores one serialized object per key as a private file in the app's internal files directory,
 * using Java object streams. Read and write errors are logged or printed, not thrown, so callers
 * only see a missing write or a null read.
 */
package cn.solletix.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;
import android.util.Log;

/**
 * 以 key 为文件名，把对象序列化保存在应用的 files 目录
 */
public class SerializeFile {
	private static final String tag = "SerializeFile";

	/**
	 * 保存对象（覆盖已有文件）
	 */
	public static void saveObject(Context context, String key, Object value) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE truncates any existing file, so the previous object is replaced.
			out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			// A value that isn't Serializable throws NotSerializableException, an IOException; it
			// is logged, and the stream header is already in the file.
			out.writeObject(value);
			out.flush();
		} catch (IOException e) {
			Log.d(tag, "saveObject=" + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取对象，读不到为 null
	 */
	public static Object readObject(Context context, String key) {
		Object rs = null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(key));
			// A missing file, an incompatible class version or an unknown class each end in a null
			// result.
			rs = in.readObject();
		} catch (IOException e) {
			Log.d(tag, "readObject=" + e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rs;
	}

	public static boolean deleteFile(Context context, String key) {
		return context.deleteFile(key);
	}

	public static boolean isFileExist(Context context, String key) {
		// Checks the same files-directory path that openFileInput reads.
		return context.getFileStreamPath(key).exists();
	}
}
