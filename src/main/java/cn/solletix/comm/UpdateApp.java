/*
 * Checks a remote XML version file on a background thread. When its version number exceeds the
 * installed versionCode, it asks on the UI thread whether to update. Accepting downloads the APK
 * on another thread into the app's external cache and opens the system installer on it. Network
 * and parse errors are only logged, so a failed check shows nothing.
 */
package cn.solletix.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 在线升级：版本文件（XML）
 * &lt;update&gt;&lt;version&gt;versionCode&lt;/version&gt;&lt;name&gt;版本名&lt;/name&gt;&lt;url&gt;apk地址&lt;/url&gt;&lt;/update&gt;
 */
public class UpdateApp {
	private static final String TAG = "UpdateApp";

	/**
	 * 读取版本文件，有新版本时提示下载安装
	 */
	public static void installWithUrl(final Activity activity, final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					XmlPullParser parser = Xml.newPullParser();
					InputStream in = new URL(url).openStream();
					parser.setInput(in, "UTF-8");
					int version = 0;
					String name = "";
					String apkUrl = "";
					// Only start tags are checked, and nextText reads the element's text. Unknown
					// tags are ignored, and a repeated tag keeps its last value.
					for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
						if (type != XmlPullParser.START_TAG)
							continue;
						if ("version".equals(parser.getName()))
							version = Integer.parseInt(parser.nextText().trim());
						else if ("name".equals(parser.getName()))
							name = parser.nextText().trim();
						else if ("url".equals(parser.getName()))
							apkUrl = parser.nextText().trim();
					}
					in.close();
					// Example: version 12 against installed versionCode 11 shows the dialog; an
					// equal or lower version shows nothing.
					if (version > AppApplication.getPKG().versionCode)
						showDialog(activity, name, apkUrl);
				} catch (Exception e) {
					Log.e(TAG, "installWithUrl " + url, e);
				}
			}
		}).start();
	}

	private static void showDialog(final Activity activity, final String name, final String apkUrl) {
		// Dialogs must be built on the UI thread, so the worker posts this step there.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle("软件更新")
						.setMessage("发现新版本 " + name + "，是否更新？")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								download(activity, apkUrl);
							}
						}).setNegativeButton("以后再说", null).show();
			}
		});
	}

	/**
	 * 下载安装包并打开安装界面
	 */
	private static void download(final Activity activity, final String apkUrl) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The file name is the part after the last slash, so a URL ending /app-2.apk
					// saves as app-2.apk, replacing any earlier copy.
					File apk = new File(activity.getExternalCacheDir(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
					InputStream in = new URL(apkUrl).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					// Copies in 4 KB chunks until read returns -1 at end of stream.
					for (int len; (len = in.read(buffer)) != -1;)
						out.write(buffer, 0, len);
					out.close();
					in.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets the installer start in its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					activity.startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "download " + apkUrl, e);
				}
			}
		}).start();
	}
}
