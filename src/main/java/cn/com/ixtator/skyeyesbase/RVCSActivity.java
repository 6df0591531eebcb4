/*
 * Builds a screen with two states: a grid of channels and the video play view. isListLayout tells
 * which one is shown. onCreate reads the device keys from the intent, fills dataList through
 * addMenu and builds the list. A grid tap goes through setPlayLayout to setCurIndex and play. Back
 * in the play view stops the stream and shows the kept list root again, back in the list finishes,
 * and sendBreak rebuilds the list from scratch.
 */
package cn.com.ixtator.skyeyesbase;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletix.object.BinMap;
import cn.com.ixtator.skyeyesbase.model.GridListAdapter;

/**
 * 母类Activity，实现了视频通信的监听接口，以及布局的控制
 * 应用激活子类必须继承此类，主要界面布局的逻辑都为这里维护
 */
public abstract class RVCSActivity extends RVSMultiActivity{
	private static final String tag = "RVCSActivity";
	/**
	 * 根布局
	 */
	protected RelativeLayout root;
	
	/**
	 * 动态内容
	 */
	protected LinearLayout content;
	/**
	 * 头部布局
	 */
	protected LinearLayout head;
	/**
	 * 尾部布局
	 */
	protected LinearLayout footer;
	/**
	 * 标题文本
	 */			    
	protected TextView headtitleTxt;
	/**
	 * 左按钮
	 */
	protected ImageButton headleftBtn;
	/**
	 * 右按钮
	 */		    
	protected ImageButton headrightBtn;
	/**
	 * 底部左按钮
	 */			    
	protected ImageButton footerleftBtn;
	/**
	 * 底部右按钮
	 */		    
	protected ImageButton footerrightBtn;
	/**
	 * 底部居中按钮
	 */
	protected ImageButton footercenterBtn;
	
	/**
	 * 存放激活Key数组
	 */
	public static final String EQUITARRAY="EQUITARRAY";
	
	private BinMap equitMap=new BinMap();
	
	protected GridView gridview;
	
	protected GridListAdapter adapter;
	
	protected boolean isListLayout=false;
	
	Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves equitMap empty; each key that is present is stored with 0.
		String[] equitKeys=this.getIntent().getStringArrayExtra(EQUITARRAY);
		if (equitKeys != null) {
			for (int i = 0; i < equitKeys.length; i++) {
				equitMap.put(equitKeys[i], 0);
			}
		}
		// addMenu runs before the list is built so that the grid adapter in load() gets the
		// channel rows; it reads the channel list as it stands at this point.
		addMenu();
		// Created in onCreate on the UI thread, so runnables that sendBreak posts to it from
		// worker threads run there.
		mHandler=new Handler();
		setListLayout_layout();
	}
	
	
	public void setListLayout_layout(){
		System.gc();
		// Each call inflates a fresh root, so views and listeners from an earlier list are
		// dropped, not reused.
		root = (RelativeLayout)getLayoutInflater().inflate(R.layout.default_layout_video, null);
		setContentView(root);
		
		//加载基础布局
		content = (LinearLayout)findViewById(R.id.contentpart);
		head = (LinearLayout)findViewById(R.id.headpart);
		head.setVisibility(View.GONE);//不使用默认头部
		footer = (LinearLayout)findViewById(R.id.footerpart);
		footerleftBtn = (ImageButton)findViewById(R.id.footerleftBtn);
		footerrightBtn = (ImageButton)findViewById(R.id.footerrightBtn);
		footercenterBtn = (ImageButton)findViewById(R.id.footercenterBtn);
		
		headtitleTxt = (TextView)findViewById(R.id.headtitleTxt);
		setListLayout();
		footerleftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		load();
		// Set only after the grid is built; the back key reads it to choose between finishing and
		// returning to this list.
		isListLayout = true;
	}


	public  void setListLayout() {
		headtitleTxt.setText("我看我家");
	}
	
	public void load(){
		LinearLayout contentLayout=(LinearLayout) getLayoutInflater().inflate(R.layout.palylistlayout, null);
		content.addView(contentLayout);
		ImageButton backBtn=(ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gridview=(GridView) findViewById(R.id.gridview);
		adapter=new GridListAdapter(dataList,this);
		gridview.setAdapter(adapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The grid position is passed as text and parsed back in setPlayLayout, where it
				// is used as the index into the channel list.
				setPlayLayout(position+"");
			}
		});
		
	}
	
	public void setPlayLayout(String id){
		if (AlarmService.getOnLined()) {
			// main replaces root on screen, but root stays alive, so onKeyDown can return to the
			// same list with setContentView(root) without rebuilding it.
			setContentView(main);
			setCurIndex(Integer.parseInt(id));
			play();
			isListLayout = false;
		}else{
			Toast.makeText(this, "网络已断开，请检查网络！", Toast.LENGTH_LONG).show();
			// closeSocket shuts down the play and heartbeat executors and drops any client still
			// held.
			closeSocket();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isListLayout) {
				finish();
			}else{
				// stop saves a snapshot, stops the decoder and sends the stop command before the
				// list root comes back.
				stop();
				setContentView(root);
				isListLayout = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void sendBreak() {
		// sendBreak may be called from worker threads, so the return to the list is posted to the
		// UI thread.
		mHandler.post(new Runnable() {
			public void run() {
				setListLayout_layout();
			}
		});
	}
	
	public boolean isOnLine(){
		// Always true here; RVCSBtnActivity checks it before playing, where this class checks
		// AlarmService.getOnLined().
		return true;
	}

}
