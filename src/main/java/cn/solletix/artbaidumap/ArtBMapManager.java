/*
 * Keeps one process-wide holder of the map engine manager, created lazily by instance(), which
 * starts the engine with the stored key. The key can be set through the two-argument instance(),
 * but it only reaches the engine if that call creates the singleton; later calls merely update
 * strKey. A permission callback clears m_bKeyRight, which other code reads through the singleton.
 */
package cn.solletix.artbaidumap;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class ArtBMapManager {
    private final static String tag = "ArtBMapManager";
    private static ArtBMapManager mInstance = null;
    private static String strKey = "YOUR_BAIDU_MAP_KEY";
    public boolean m_bKeyRight = true;
    BMapManager mBMapManager = null;
    
    private ArtBMapManager(){};
    
    /**
     * Stores the key before delegating, so a first call initialises the engine with it; if the
     * singleton already exists the engine is not re-initialised.
     */
    public static ArtBMapManager instance(Application app,String key){
		strKey = key;
		instance(app);
		return mInstance;
	}
    
    public static ArtBMapManager instance(Application app){
		if(mInstance ==null){
			mInstance = new ArtBMapManager();
			mInstance.initEngineManager(app);
		}
		return mInstance;
	}
    
    public static String getKey(){
    	return strKey;
    }
    
    /**
     * Returns null until one of the instance() methods has run.
     */
    public static ArtBMapManager getInstance(){
		return mInstance;
	}
    
 // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
                Log.d(tag, "您的网络出错啦！");
            }
            else if (iError == 3) {
                Log.d(tag, "输入正确的检索条件！");
            }
		}

		@Override
		public void onGetPermissionState(int iError) {
			// instance() assigns mInstance before initEngineManager registers this listener, so
			// getInstance() is set when this callback runs. Code 300 is the only one acted on.
			if (iError == 300) {
                 //授权Key错误：
                 Log.d(tag, "请在 DemoApplication.java文件输入正确的授权Key！");
                 ArtBMapManager.getInstance().m_bKeyRight = false;
    		}
		}
    }
    
	
	/**
	 * Reuses an existing engine manager; a failed init is only logged, and no exception reaches
	 * the caller.
	 */
	public void  initEngineManager(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }
        if (! mBMapManager.init(strKey,new MyGeneralListener()) ) {
        	Log.d(tag,"BMapManager  初始化错误!");
        }
    }

}
