/*
 * Full-screen landscape viewer for a bitmap placed in the static field by the calling code. The
 * image is stretched to the display size and closes on a double tap.
 */
package cn.valvonix.x8;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solletix.control.ArtOnTouchListener;
import cn.valvonix.x8.model.AgentApplication;

public class MaxPicActivity extends Activity{  
	  
	  /**
	   * Must be set before this activity starts; it is read only once, in onCreate.
	   */
	  public static Bitmap bitmap = null;
	  @Override  
	  protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);   
	    //直接从Bundle中取出数据  
	    Intent intent = this.getIntent();   
	    intent.getExtras();   
	    //去掉所有标题栏和状态栏  
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);     
	    //设置横屏
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    // requestWindowFeature has to come before setContentView, which is called further down.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    //定义一个WindowManager变量  
	    WindowManager wm=this.getWindowManager();  
	    //获取屏幕分辨率  
	    Display display=wm.getDefaultDisplay();  
	    //没有图片（如进程重建后）就关闭  
	    if(bitmap==null){
	    	// Finishing before addActivity means a closed, empty viewer is never registered with
	    	// the application.
	    	finish();
	    	return;
	    }
	    //获取截屏的宽，高  
	    int bmpWidth=bitmap.getWidth();  
	    int bmpHeight=bitmap.getHeight();  
	    //计算缩放比例伸缩图片  
	    float scaleWidth=(float) display.getWidth()/bmpWidth;  
	    float scaleHeight=(float) display.getHeight()/bmpHeight;  
	    Matrix matrix=new Matrix();  
	    matrix.postScale(scaleWidth, scaleHeight);  
	    Bitmap resizedBitmap=Bitmap.createBitmap(bitmap,0,0,bmpWidth,bmpHeight,matrix,true);  
	  
	    //定义imageview对象并显示图片  
	    ImageView imageview=new ImageView(this);  
	    
	    imageview.setImageBitmap(resizedBitmap);
		imageview.setOnTouchListener(new ArtOnTouchListener() {
			
			@Override
			public void onDoubleClick() {
				MaxPicActivity.this.finish();
			}
		});  
	    //定义一个布局显示
	    LinearLayout main=new LinearLayout(this);  
	    main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
	    this.setContentView(main);  
	    //将imageview增加到布局当中去
	    main.addView(imageview);
	    
	    ((AgentApplication)getApplication()).addActivity(this);
	  }  
	  
}
