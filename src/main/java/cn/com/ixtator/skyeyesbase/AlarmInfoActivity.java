/*
 * Alarm screen built on the replay activity. It reads an alarm record from the launching intent,
 * shows the alarm picture stretched to the screen with a play button on top, and on a tap replays
 * recorded video around the alarm time. If only a thumbnail is stored, a download thread fetches
 * the full picture and hands it back through ayncHandler. isAlarmInfoLayout records whether the
 * picture or the playback view is showing, and the back key uses it to choose what to do.
 */
package cn.com.ixtator.skyeyesbase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Calendar;

import cn.solletix.utils.FileUtils;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.AlarmInfoDownloadThread;

public abstract class AlarmInfoActivity extends ReplayInfoActivity implements
        AlarmInfoDownloadThread.IThreadSocket {
    private static final String tag = "AlarmInfoActivity";
    /**
     * Zero-based channel as text. A channel field of "3" in the alarm record becomes "2".
     */
    protected String dkStr;
    protected String sjStr;
    protected FileUtils fileUtil;
    protected Bitmap bitmap = null;
    protected ImageView image;
    protected boolean isAlarmInfoLayout = false;
    Handler mHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((IxtatorBaseApp) this.getApplication()).addActivity(this);// Application持有Activity集合，退出前可释放
        fileUtil = new FileUtils(IxtatorBaseApp.getAppName());
        setAlarmInfoLayout();
    }

    /**
     * Runs on create, on back from playback and on sendBreak. Each run re-reads the intent, so the
     * picture and the choice to download are made again every time.
     */
    private void setAlarmInfoLayout() {
        loadAlarmInfo();
        image = new ImageView(this);
        ImageView videoImg = new ImageView(this);

        if (bitmap != null) {
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Width and height are scaled separately so the picture fills the display, and the
            // aspect ratio is not kept; for example, a 72 pixel wide thumbnail on a 720 pixel wide
            // display gets a factor of 10.
            float scaleWidth = ((float) display.getWidth()) / width;
            float scaleHeight = ((float) display.getHeight()) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                    height, matrix, true);

            image.setImageBitmap(resizedBitmap);

        }
        videoImg.setImageResource(R.drawable.video_play_normal_icon);
        // Makes the play button 100 density-independent pixels square, for example 200 pixels at a
        // density of 2.0.
        final float scale = this.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (100 * scale),
                (int) (100 * scale));
        lp.gravity = Gravity.CENTER;
        videoImg.setLayoutParams(lp);
        videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a parsed alarm there is no channel to play.
                if (dkStr != null)
                    setPlayLayout(dkStr);
            }
        });
        FrameLayout main = new FrameLayout(this);
        main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        this.setContentView(main);
        main.addView(image);
        main.addView(videoImg);
        isAlarmInfoLayout = true;
    }

    public void setPlayLayout(String ch) {
       // Playback starts only while the connection is reported online; otherwise the picture view
       // stays and a toast says the network is disconnected.
       if (AlarmService.getOnLined()) {
           setContentView(main);
           this.setChannel(Integer.parseInt(ch));
           // Playback starts 15 seconds before the alarm time, with a timeLen of 30.
           this.startTime = Utils.getBeforeAfterDate(sjStr, -15, Calendar.SECOND);
           this.timeLen = 30;
           this.play();
           // Cleared so the back key stops playback and rebuilds the picture view instead of
           // finishing.
           isAlarmInfoLayout = false;
       } else {
           Toast.makeText(this, "网络已断开，请检查网络！", Toast.LENGTH_LONG).show();
       }
    }

    /**
     * 解析通知信息
     */
    protected void loadAlarmInfo() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            String rsStr = bundle.getString("content");
            Log.d(tag, String.valueOf(rsStr));
            int noticeid = bundle.getInt("noticeid", -1);
            if (noticeid != -1)
                IxtatorBaseApp.cancelNotification(noticeid);
            if (rsStr != null) {
                Log.i(tag, "rsStr=>" + rsStr);
                // A record is used only if it has exactly five fields: field 0 names the alarm
                // image, field 1 is the one-based channel and field 2 is the time. Any other count
                // leaves the fields and the bitmap unchanged.
                String[] rs = C.splitRecord(rsStr);
                if (rs.length == 5) {
                    dkStr = (Integer.parseInt(rs[1]) - 1) + "";
                    sjStr = rs[2];
                    bundle.containsKey("audio");
                    // The full-size image is used if it is already on storage. Otherwise the 72 by
                    // 72 thumbnail is shown in the meantime and the download thread is started to
                    // fetch the large one.
                    if (fileUtil.isFileExist(C.getAlarmImageName(rs[0], 0, 0)))
                        bitmap = BitmapFactory.decodeFile(fileUtil.getSDPATH()
                                + C.getAlarmImageName(rs[0], 0, 0));
                    else {
                        bitmap = BitmapFactory.decodeFile(fileUtil.getSDPATH()
                                + C.getAlarmImageName(rs[0], 72, 72));
                        // 下载大图
                        new Thread(new AlarmInfoDownloadThread(rs[0], ayncHandler,
                                AlarmInfoActivity.this)).start();
                    }
                }
            }else {
				// Extras with no content leave nothing to show, so the activity closes. With no
				// extras at all it stays open with no picture.
				finish();
			}
        }
    }


    /**
     * The handler is created with the activity, on the main thread, so it can update image
     * directly when the download result is posted.
     */
    protected Handler ayncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // The message object is expected to be an array holding the downloaded drawable at
                // index 1.
                Object[] obs = (Object[]) msg.obj;
                Drawable drawable = (Drawable) obs[1];
                if (drawable != null) {

                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();
                    // Drawables that are not opaque need an alpha channel, so they get ARGB_8888;
                    // opaque ones use the smaller RGB_565.
                    Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565;
                    bitmap = Bitmap.createBitmap(w, h, config);
                    // 注意，下面三行代码要用到，否则在View或者SurfaceView里的canvas.drawBitmap会看不到图
                    Canvas canvas = new Canvas(bitmap);

                    // Without bounds and a draw into the canvas, the new bitmap would stay blank.
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(canvas);
                    WindowManager windowManager = getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleWidth = ((float) display.getWidth()) / width;
                    float scaleHeight = ((float) display.getHeight()) / height;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                            height, matrix, true);
                    image.setImageBitmap(resizedBitmap);
                }

            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the picture view, back closes the activity. During playback, it stops the video
            // and returns to the picture view.
            if (isAlarmInfoLayout)
                finish();
            else {
                stop();
                setAlarmInfoLayout();
            }
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public void sendBreak() {
        // Posted to the UI thread because views may only be changed there, and the callback may
        // arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAlarmInfoLayout();
            }
        });
    }
}
