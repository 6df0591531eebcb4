/*
 * Base activity that, after base setup, installs a socket client for the chosen host and shows the
 * footer. load does nothing.
 */
package cn.valvonix.x8.model;

import android.os.Bundle;
import android.view.View;

import cn.valvonix.x8.comm.HrivCIISockectClient;

public class AbsActivity extends cn.com.ixtator.skyeyesbase.AbsActivity {

	private static String tag = "AbsActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new HrivCIISockectClient();
		footer.setVisibility(View.VISIBLE);
	}

	protected void load() {
	}

}
