/*
 * Base activity that locks the screen to portrait, registers itself with the application, and
 * inflates a shared frame with a header, content area and footer. Subclasses reach the frame's
 * parts through the protected fields. A dim-screen wake lock keeps the display on from onResume
 * until onStop. finish closes any socket held by requestObj before the activity goes away.
 */
package cn.com.ixtator.skyeyesbase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.RequstDialogThread;

/**
 * 描述：项目中所有Activity继承的基类，负责使用根框架样式
 */
public abstract class AbsActivity extends Activity {
    private static final String tag = "AbsActivity";
    // 内容
    protected LinearLayout content;

    // 头部
    protected LinearLayout head;
    protected ImageButton headleftBtn;
    protected ImageButton headrightBtn;
    protected TextView headtitleTxt;

    // 底部
    protected LinearLayout footer;
    protected ImageButton footerleftBtn;
    protected ImageButton footerrightBtn;
    protected ImageButton footercenterBtn;

    // 父类
    protected RelativeLayout root;
    protected FileUtils fileUtils;

    protected RequstDialogThread requestObj;
    protected ASocketApp client;
    /**
     * Held only between onResume and onStop; it is set back to null on release, so the next
     * onResume acquires a fresh lock.
     */
    private PowerManager.WakeLock wakeLock;

    protected void onResume() {
        // The null check stops a second resume without a stop in between from acquiring a second
        // lock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass()
                    .getCanonicalName());
            wakeLock.acquire();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileUtils = new FileUtils(IxtatorBaseApp.getAppName());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// //强制为竖屏
        ((IxtatorBaseApp) this.getApplication()).addActivity(this);// Application持有Activity集合，退出前可释放
        // The header, content and footer lookups below only find their views because this layout
        // is set as the content view first.
        root = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.default_layout, null);
        setContentView(root);
        content = (LinearLayout) findViewById(R.id.contentpart);
        head = (LinearLayout) findViewById(R.id.headpart);
        footer = (LinearLayout) findViewById(R.id.footerpart);
        headleftBtn = (ImageButton) findViewById(R.id.headleftBtn);
        headrightBtn = (ImageButton) findViewById(R.id.headrightBtn);
        headtitleTxt = (TextView) findViewById(R.id.headtitleTxt);
        footerleftBtn = (ImageButton) findViewById(R.id.footerleftBtn);
        footerrightBtn = (ImageButton) findViewById(R.id.footerrightBtn);
        footercenterBtn = (ImageButton) findViewById(R.id.footercenterBtn);
        Log.d(tag, findViewById(R.id.footerleftBtn) + "11111");
        // The left footer button acts as a back button in every subclass unless one replaces this
        // listener.
        footerleftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setHeadText(String title) {
        headtitleTxt.setText(title);
    }

    @Override
    public void finish() {
        // Closing here covers the back button and every other call to finish, so a request socket
        // does not outlive the activity.
        if (requestObj != null)
            requestObj.closeSocket();
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isHeld guards against releasing a lock that is not currently held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    protected abstract void load();


}
