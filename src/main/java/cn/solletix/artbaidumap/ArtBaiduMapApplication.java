/*
 * Application subclass that starts the map engine once per process from onCreate with its fixed
 * key and exposes itself through a static instance. Engine errors reported by the listener are
 * shown as long toasts through the application context, and a key-permission failure clears
 * m_bKeyRight.
 */
package cn.solletix.artbaidumap;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class ArtBaiduMapApplication extends Application{
    public final static String strKey = "YOUR_BAIDU_MAP_KEY"; 
    private static ArtBaiduMapApplication mInstance = null;
    public boolean m_bKeyRight = true;
    BMapManager mBMapManager = null;
    
    
      /**
       * 初始化全局 bMapManager
       */
      @Override
	public void onCreate() {
		super.onCreate();
        // mInstance is set first because the init-failure toast and the listener both look the
        // application up through getInstance().
        mInstance = this;
        initEngineManager(this);
    }
      
      /**
       * Creates the engine manager only if it is absent, so a repeated call re-runs init on the
       * same manager.
       */
      public void  initEngineManager(Context context) {
          if (mBMapManager == null) {
              mBMapManager = new BMapManager(context);
          }
          
        if (! mBMapManager.init(strKey,new MyGeneralListener()) ) {
        	Toast.makeText(ArtBaiduMapApplication.getInstance().getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
      }

	public static ArtBaiduMapApplication getInstance(){
        return mInstance;
    }
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
    static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a toast; other network codes are ignored.
			if (iError == 2) {
                Toast.makeText(ArtBaiduMapApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
                         Toast.LENGTH_LONG).show();
            }
            else if (iError == 3) {
                Toast.makeText(ArtBaiduMapApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
                 //授权Key错误：
                Toast.makeText(ArtBaiduMapApplication.getInstance().getApplicationContext(), 
                        "请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
                    ArtBaiduMapApplication.getInstance().m_bKeyRight = false;
    		}
		}
    }
}
