/*
 * An abstract main-menu screen that lays out icon entries, which subclasses supply in addMenu, as
 * a grid. onCreate inflates the layout, fixes portrait orientation, then calls addMenu and
 * displayMenu in that order, so dataList must be filled before layout. Tapping an icon highlights
 * it, and only one icon stays highlighted. handler receives request-thread messages and shows most
 * of them as long toasts. opinionStartActivity opens another screen only when the current
 * equipment is online.
 */
package cn.com.ixtator.skyeyesbase;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletix.net.NetworkProber;
import cn.solletix.object.BinList;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.Equipment;
import cn.com.ixtator.skyeyesbase.model.RequstThread;

public abstract class MainMenuActivity extends AbsActivity implements
		View.OnClickListener, RequstThread.IProcessControl {

	public static final int setNet_ID = Menu.FIRST;
	public static final int EXIT_ID = Menu.FIRST + 1;
	private static String tag = MainMenuActivity.class.getSimpleName();

	private ImageView oldimg;

	protected BinList dataList = new BinList();
	private TableLayout menuTbl;
	protected int colnum = 3;
	protected int padding_in_dp = 15;
	private int height = 95;
	private int width = 95;
	private int padding = 20;
	private int textColor = Color.BLACK;

	protected abstract void addMenu();

	/**
	 * These size and colour setters are read only in displayMenu, so they take effect only if
	 * called before it runs, for example from addMenu.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkProber.setEnable(this);
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.mainmenu, null);
		content.addView(layout);
		setTitle(R.string.app_name);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		menuTbl = (TableLayout) findViewById(R.id.menuTbl);

		addMenu();
		displayMenu();
	}
	

	@Override
	public void onClick(View v) {
		commOnClick(v);
	}

	public void commOnClick(View v) {
		// Clearing the previous icon's background keeps at most one icon highlighted.
		if (oldimg != null) {
			oldimg.setBackgroundResource(0);
		}
		// Assumes the clicked view is an ImageView; any other view throws ClassCastException.
		ImageView img = (ImageView) v;
		img.setBackgroundResource(R.drawable.comm_icon_bg);
		oldimg = img;
	}

	public void singleOnClick(View v, boolean isOn) {
		ImageView img = (ImageView) v;
		if (isOn) {
			img.setBackgroundResource(R.drawable.comm_icon_bg);
		} else {
			img.setBackgroundResource(0);
		}
	}

	public void displayMenu() {
		float scale = this.getResources().getDisplayMetrics().density;
		TableRow trImg = new TableRow(this);
		menuTbl.addView(trImg);
		TableRow trText = new TableRow(this);
		menuTbl.addView(trText);
		int num = 0;
		for (int i = 0; i < dataList.size(); i++) {
			// Each group of colnum entries gets a new icon row and label row; with colnum 3,
			// entries 0, 3 and 6 start new groups.
			if ((num) % colnum == 0) {
				trImg = new TableRow(this);
				// Converts dp to px with rounding; 15 dp at density 2.0 gives 30.5, which becomes
				// 30 px.
				int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
				trImg.setPadding(0, padding_in_px, 0, 0);
				menuTbl.addView(trImg);
				trText = new TableRow(this);
				menuTbl.addView(trText);
			}
			// Each entry needs name, listener and icon values, and icon must parse as an int or
			// parseInt throws.
			String name = dataList.getValue(i, "name").toString();
			View.OnClickListener listener = (View.OnClickListener) dataList.getValue(i,
					"listener");
			int icon = Integer.parseInt(dataList.getValue(i, "icon").toString());
			// Labels are cut to their first five characters, and the cut name is also used as the
			// tag and in the placeholder check.
			if (name.length() > 5) {
				name = name.substring(0, 5);
			}
			ImageView img = new ImageView(this);
			img.setImageResource(icon);
			if (listener == null) {
				img.setOnClickListener(this);// 为图片添加点击事件
			} else {
				img.setOnClickListener(listener);// 为图片添加点击事件
			}
			// The id equals the list index, so a shared listener can tell entries apart.
			img.setId(i);// 为图片指定Id
			img.setTag(name);
			img.setPadding((int) (padding * scale), 0, (int) (padding * scale),
					0);
			if (dataList.containsKey("isSelected")) {
				singleOnClick(img,
						Boolean.valueOf(dataList.getValue(i, "isSelected")
								.toString()));
			}
			trImg.addView(img);
			// Layout params exist only after the image is added to the row, so addView must come
			// first.
			ViewGroup.LayoutParams para = img.getLayoutParams();
			// Sizes are truncated, not rounded; 95 dp at density 1.5 gives 142 px.
			para.height = (int) (height * scale);
			para.width = (int) (width * scale);
			img.setLayoutParams(para);

			TextView text = new TextView(this);
			text.setText(name);
			text.setTextColor(textColor);
			text.setGravity(Gravity.CENTER);
			trText.addView(text);
			// Entries named 占位 keep their grid slot but are not drawn.
			if ("占位".equals(name)) {
				img.setVisibility(View.INVISIBLE);
				text.setVisibility(View.INVISIBLE);
			}
			num++;
		}
	}

	@Override
	public void handler(final Message msg) {
		Log.d(tag, "MainMenuActivity="
				+ ASocketApp.REQUST.valueOf(msg.what));
		try {
			switch (ASocketApp.REQUST.valueOf(msg.what)) {
			// Login and history-alarm replies return without a toast.
			case cmdLogin:
			case cmdHistoryAlarmList:
				return;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(tag, e.toString());
			requestObj.closeSocket();
			return;
		}

		// The toast is posted to the UI thread, which Toast needs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// msg.obj must be a String here, or the cast fails.
				Toast.makeText(MainMenuActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 判断当前设备是否在线：在线可以启动activity，离线不能并给予提醒。
	 * 
	 * @param intent
	 */
	protected void opinionStartActivity(Intent intent) {
		if (Equipment.isCurrentEquitOnline()) {
			startActivity(intent);
		} else {
			// Uses the application context, so the toast does not depend on this activity.
			Toast.makeText(IxtatorBaseApp.getAppContext(), "离线状态，该功能暂时不能使用！",
					Toast.LENGTH_SHORT).show();
		}
	}

}
