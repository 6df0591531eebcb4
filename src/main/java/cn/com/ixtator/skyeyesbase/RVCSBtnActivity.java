/*
 * Lays a floating overlay over the play view: left and right buttons that step to the previous or
 * next channel, and a row of dots that marks the current channel. Each piece is its own
 * application window added through the WindowManager. The overlay shows while the video is touched
 * and hides 1.5 seconds after release, through btnHandler. The windows are made in setPlayLayout
 * after the current index is set. They are removed on the back key or when the list is rebuilt,
 * and removeFloatView clears wm so that the second of these does nothing.
 */
package cn.com.ixtator.skyeyesbase;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 通用反向传输活动类，支持手势和按钮ACT
 *　Use By:
 *　多路ACT + 滑动切换 ＋ 按钮
 */

public abstract  class RVCSBtnActivity extends SlideRVCSActivity{

	private static final String tag = "RVCSBtnActivity";
	
	///////////////////////////////////////////////////////////////////////////////
	//布局悬浮层变量
	
	/**
	 * 进行翻页按钮
	 */
	protected ImageButton imgLeftBtn,imgRightBtn;
	protected WindowManager wm = null;
	protected WindowManager.LayoutParams wmParams = null;
	
	/**
	 * 引导画面
	 */
	protected LinearLayout imgGuidLayout;
	
	/**
	 * 引导List
	 */
	protected ArrayList<ImageView> guidList = new ArrayList<ImageView>();
	
	/**
	 * 悬浮按钮是否隐藏
	 */
	protected boolean isHide;
	
	/**
	 * 按钮透明度，默认透明
	 */
	protected int mAlpha = 0;
	
	/**
	 * 初始化所有图片显示
	 */
	@Override
	public void setPlayLayout(String id) {
		// Only isOnLine is checked here, not AlarmService.getOnLined() as in the parent
		// setPlayLayout.
		if (isOnLine()) {
			setContentView(main);
			//初始化所有图片显示
			
			//1.创建按钮
			imgLeftBtn = new ImageButton(this);
			imgRightBtn = new ImageButton(this);
			//2.加入TAG
			imgLeftBtn.setTag(CTLBTN.LEFTBTN);
			imgRightBtn.setTag(CTLBTN.RIGHTBTN);
			//3.加入透明度
			imgLeftBtn.setAlpha(0);
			imgRightBtn.setAlpha(0);
			//4.加入图片
			imgLeftBtn.setImageResource(R.drawable.left);
			imgRightBtn.setImageResource(R.drawable.right);
			//5.去除背景
			imgLeftBtn.setBackgroundResource(0);
			imgRightBtn.setBackgroundResource(0);
			//6.监听响应
			imgLeftBtn.setOnClickListener(ctlOnClickListener);
			imgRightBtn.setOnClickListener(ctlOnClickListener);
			
			/**
			 * 加入手势监听
			 */
			mGestureDetector= new GestureDetector(this);
			/**
			 * touch监听设置
			 */
			vv.setOnTouchListener(this);
			/**
			 * 长点监听
			 */
			vv.setLongClickable(true);
			
			
			isListLayout = false;
			
			/**
			 * 计算当前Index，用于可变参；引导按它标出当前通道
			 */
			setCurIndex(Integer.parseInt(id));
			
			/**
			 * 初始化引导布局
			 */
			initGuidLayou();
			
			/**
			 * 按钮和引导加入悬浮层
			 */
			createFloatView();
			
			System.out.println("RVCSBtnctivity播放视频");
			// play starts only after the overlay windows have been added.
			play();//2.开始视频播放监听
			
		}else{
			Toast.makeText(this, "网络已断开，请检查网络！", Toast.LENGTH_LONG).show();
			System.out.println("RVCSBtnctivity断开");
			closeSocket();
		}
	}
	
	/**
	 * 初始化引导布局
	 */
	protected void initGuidLayou() {
		imgGuidLayout = new LinearLayout(this);
		// Clearing drops the dots of an earlier play view; a fresh layout holds the new ones, one
		// per channel counted by getChannelCount.
		guidList.clear();
		for (int i = 0; i < getChannelCount(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(0);
			iv.setImageResource(R.drawable.guide_dot_white);
			iv.setPadding(2, 2, 2, 2);
			iv.setAlpha(0);
			guidList.add(iv);
			imgGuidLayout.addView(iv);
		}
		// setCurIndex must be called first; with three channels and index 1, the middle dot turns
		// black.
		setCurGuidList(getCurIndex());
	}
	
	/**
	 * 悬浮层：左右按钮居两侧，引导居底部
	 */
	protected void createFloatView() {
		wm = getWindowManager();
		addFloatView(imgLeftBtn, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		addFloatView(imgRightBtn, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addFloatView(imgGuidLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Message 0 hides all three windows at once, so the overlay stays invisible until the
		// first touch.
		btnHandler.sendEmptyMessage(0);
	}
	
	private void addFloatView(View v, int gravity) {
		// Each view gets its own params, so wmParams ends up holding those of the last view added.
		// FLAG_NOT_TOUCH_MODAL lets touches outside a button reach the video below, and
		// FLAG_NOT_FOCUSABLE leaves key events such as back to the activity.
		wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.RGBA_8888);
		wmParams.gravity = gravity;
		wm.addView(v, wmParams);
	}
	
	/**
	 * 移除悬浮层
	 */
	protected void removeFloatView() {
		// Only createFloatView sets wm and this method clears it, so a second call, say from
		// onKeyDown and then from setListLayout, does not remove the views twice.
		if (wm != null) {
			wm.removeView(imgLeftBtn);
			wm.removeView(imgRightBtn);
			wm.removeView(imgGuidLayout);
			wm = null;
		}
	}
	
	/**
	 * 回到列表时移除悬浮层
	 */
	@Override
	public void setListLayout() {
		// On the first list build wm is still null, so nothing is removed and only the title is
		// set.
		removeFloatView();
		super.setListLayout();
	}
	
	private void setCurGuidList(int index){
		for (int i = 0; i < guidList.size(); i++) {
			ImageView iv = guidList.get(i);
			// An index outside the dot range leaves every dot white.
			if (i == index) {
				iv.setImageResource(R.drawable.guide_dot_black);
			}else{
				iv.setImageResource(R.drawable.guide_dot_white);
			}
		}
	}
	
	@Override
	protected void willPlayVideo(int index) {
		super.willPlayVideo(index);
		// Reads the index after the parent call, so the black dot follows whatever index that call
		// leaves current.
		setCurGuidList(getCurIndex());
	}

	/**
	 * 单击事件
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false leaves a single tap unconsumed.
		return false;
	}
	
	protected static enum CTLBTN{
		LEFTBTN,RIGHTBTN
	};
	
	protected View.OnClickListener ctlOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the two overlay buttons carry a CTLBTN tag, and any step past either end is
			// left to willPlayVideo. For example, at index 2 the left button asks for 1 and the
			// right button asks for 3.
			switch ((CTLBTN)v.getTag()) {
			case LEFTBTN:
				willPlayVideo(getCurIndex()-1);
				break;
			case RIGHTBTN:
				willPlayVideo(getCurIndex()+1);
				break;
			}
		}
	};
	

	/**
	 * touch监听事件
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	showFloatView();
             break;
        case MotionEvent.ACTION_MOVE:
        	showFloatView();
        	break;
        case MotionEvent.ACTION_UP:
        	hideFloatView();
        	break;
		}
		// The show and hide above run for every event, whatever the gesture detector then reports
		// as the return value.
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * 显示悬浮按钮
	 */
	private void showFloatView(){
		// Removing a pending hide first keeps an earlier release from hiding the overlay during
		// the new touch.
		btnHandler.removeMessages(0);
		btnHandler.sendEmptyMessage(1);
	}
	
	/**
	 * 1.5秒后隐藏按钮
	 */
	private void hideFloatView(){
		// A touch within the 1.5 seconds takes the pending hide back (showFloatView).
		btnHandler.sendEmptyMessageDelayed(0, 1500);
	}

	/**
	 * 1 显示悬浮层，0 隐藏；隐藏时窗口不可见，不接触摸
	 */
    private Handler btnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what value other than 0 counts as show.
			isHide = msg.what == 0;
			mAlpha = isHide ? 0 : 255;
			int visibility = isHide ? View.INVISIBLE : View.VISIBLE;
			imgLeftBtn.setAlpha(mAlpha);
			imgRightBtn.setAlpha(mAlpha);
			for (ImageView iv : guidList) {
				iv.setAlpha(mAlpha);
			}
			imgLeftBtn.setVisibility(visibility);
			imgRightBtn.setVisibility(visibility);
			imgGuidLayout.setVisibility(visibility);
		}
	};
	
	/**
		 * 按键监听
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The overlay windows belong to the window manager, not the content view, so they
				// are removed here before the parent swaps layouts or finishes.
				removeFloatView();
			}
			return super.onKeyDown(keyCode, event);
		}
}
