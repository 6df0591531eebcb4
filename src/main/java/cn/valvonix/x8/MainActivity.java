/*
 * Registers itself with the application and forwards straight to the main menu.
 */
package cn.valvonix.x8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valvonix.x8.model.AgentApplication;

public class MainActivity extends Activity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AgentApplication)this.getApplication()).addActivity(this);
		}
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, including a return to this activity, so the menu is relaunched
		// each time.
		startActivity(new Intent(this,cn.valvonix.x8.MainMenuActivity.class));
	}
}
