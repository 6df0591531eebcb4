/*
 * Entry activity that opens the host app's own launch screen, got from the package manager, then
 * finishes itself so it leaves no screen behind.
 */
package cn.com.ixtator.skyeyesbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 登录及通知的入口：库不知道应用的界面，打开应用的启动界面后关闭
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(intent);
		finish();
	}
}
