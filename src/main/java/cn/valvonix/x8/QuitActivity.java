/*
 * Shows an exit confirmation dialog as soon as it opens. "Background run" sends the user to the
 * home screen, and "Exit" clears alarm rows, cache files and notifications, stops the service and
 * terminates the application.
 */
package cn.valvonix.x8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.solletix.utils.FileUtils;
import cn.solletix.utils.Utils;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.Database;
import cn.valvonix.x8.model.AbsActivity;
import cn.valvonix.x8.model.AgentApplication;

import java.io.File;

public class QuitActivity extends AbsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root.setBackgroundResource(R.drawable.ver1_bg_02);
		new AlertDialog.Builder(QuitActivity.this)
				.setTitle("警告")
				.setMessage("您是否要退出程序吗?")
				.setNegativeButton("后台运行",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent startMain = new Intent(Intent.ACTION_MAIN);  
							    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
							    startMain.addCategory(Intent.CATEGORY_HOME);
							    startActivity(startMain);
							    QuitActivity.this.finish();
							}
						})
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The database and file deletion run on a worker thread, off the
								// UI thread. The application is ended with the no-argument
								// onTerminate, and this activity finishes from that thread.
								new Thread(new Runnable() {

									@Override
									public void run() {
										String sql = "delete from t_alarm";
										new Database().execute(sql, null);
										Utils.deleteFile(new File(new FileUtils(C.cachePath).getSDPATH()));
										AgentApplication.cancelNotification(R.drawable.icon);
										AgentApplication.cancelNotification(R.drawable.ver1__icon);
										HrivCIIService.stop();
										((AgentApplication)QuitActivity.this.getApplication()).onTerminate();
										QuitActivity.this.finish();
									}
								}).start();
							}
						}).show();
	}
}
