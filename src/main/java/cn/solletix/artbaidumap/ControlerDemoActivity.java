/*
 * Activity that shows the map view layout and forwards its pause, resume and destroy events to
 * that view before the framework's own handling.
 */
package cn.solletix.artbaidumap;

import android.app.Activity;
import android.os.Bundle;

public class ControlerDemoActivity extends Activity {

	private CommonMapView commonMapView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controller_demo);
        // The layout must contain a CommonMapView with this id, or the forwarded calls fail.
        commonMapView = (CommonMapView)findViewById(R.id.commonMapView);
    }
	
	@Override
	protected void onPause() {
		commonMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		commonMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		commonMapView.onDestroy();
		super.onDestroy();
	}
}
