/*
 * Main menu screen that loads its layout into the inherited content area, starts HrivCIIService
 * and fills the inherited dataList with nine entries, each opening a screen or running an action.
 * The settings dialog built by setNetWork writes host, credentials, video clarity and two flags
 * through C's serialized store, and load reads them back to build the EquitStatus used by the
 * temporary-disarm entry. The dialog is shown on first launch, when no "UserName" is stored, and
 * again from the settings entry. The back key is replaced by a dialog that either hides the app or
 * clears cached data and shuts the service down.
 */
package cn.valvonix.x8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import cn.solletix.comm.UpdateApp;
import cn.solletix.net.NetworkProber;
import cn.solletix.utils.FileUtils;
import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.model.Equipment;
import cn.com.ixtator.skyeyesbase.model.EquitStatus;
import cn.valvonix.x8.comm.C;
import cn.valvonix.x8.comm.Database;
import cn.valvonix.x8.comm.HrivCIISockectClient;
import cn.valvonix.x8.model.AgentApplication;

import java.io.File;

public class MainMenuActivity extends cn.com.ixtator.skyeyesbase.MainMenuActivity {
	
	/**
	 * Consecutive option-menu ids starting at Menu.FIRST.
	 */
	public static final int setNet_ID = Menu.FIRST;
	public static final int EXIT_ID = Menu.FIRST + 1;
	private EditText net;
	private ImageButton netBtn;
	private EditText net_username;
	private EditText net_userpwd;
	private View netLayout;
	private CheckBox inOutCBox;
	private CheckBox allAlarmCBox;	
	private LinearLayout clarityLayout;
	private RadioButton clarity0;
	private RadioButton clarity1;
	private RadioButton clarity2;
	private RadioGroup clarityGroup;
	/**
	 * Clarity level 0, 1 or 2; it follows the checked radio button and is saved under
	 * "videoclarty" when the dialog is confirmed.
	 */
	private int clarityid;
	/**
	 * Built in load() and used by the temporary-disarm menu entry.
	 */
	private EquitStatus equitObj;
	private TableLayout menuTbl;
	private ImageView oldimg;
	
	private static String tag = MainMenuActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkProber.setEnable(this);
		((AgentApplication)getApplication()).addActivity(this);		
		RelativeLayout v = (RelativeLayout) this.getLayoutInflater().inflate(
				R.layout.mainmenu, null);
		// content and footer come from the base activity; the footer is hidden so only the menu
		// layout shows.
		content.addView(v);
		footer.setVisibility(View.GONE);		
		AgentApplication.cancelNotification(R.drawable.icon);
		setTitle(R.string.app_name);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		HrivCIIService.start(this, HrivCIIService.class);		
		// addMenu runs before load, but its listeners only read equitObj when clicked, by which
		// time load has set it.
		addMenu();
		load();
		UpdateApp.installWithUrl(this, "https://updates.example/update/bss/phone/android/x8.xml");
	}
	
	@Override
	public void load() {
		// On first run the settings dialog opens here, but it does not block, so EquitStatus below
		// is still built from whatever values are stored at this moment; confirming the dialog
		// later calls Equipment.reStart().
		if(!C.isSerializeFileExist("UserName")){
			setNetWork();
		}
		equitObj = new EquitStatus(MainMenuActivity.this,new HrivCIISockectClient(),C.getSerializeValue("UserName"),C
				.getSerializeValue("UserPwd"));
	}
	
	@Override
	public void addMenu() {
		setPadding(0);
		setTextColor(Color.WHITE);
		// Each entry is the same three puts in order: name with false, then icon and listener with
		// true. A new entry must keep that order and flag pattern.
		dataList.put(false, "name", "我看我家");
		dataList.put(true, "icon", R.drawable.ver1_sssp_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				opinionStartActivity(new Intent(MainMenuActivity.this,RVCSBtnActivity.class));
			}
		});
		dataList.put(false, "name", "报警信息");
		dataList.put(true, "icon", R.drawable.ver1_bjxx_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				opinionStartActivity(new Intent(MainMenuActivity.this,AlarmListActivity.class));
			}
		});
		dataList.put(false, "name", "出入记录");
		dataList.put(true, "icon", R.drawable.ver1_crjl_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				opinionStartActivity(new Intent(MainMenuActivity.this,HistoryAlarmListActivity.class));
			}
		});
		dataList.put(false, "name", "布撤防");
		dataList.put(true, "icon", R.drawable.ver1_bcf_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				// Arm/disarm is the only entry that goes through the online and permission check
				// instead of opinionStartActivity.
				opinionPermissionStartActivity(new Intent(MainMenuActivity.this,DoandDontAlarmActivity.class));
			}
		});
		dataList.put(false, "name", "设  置");
		dataList.put(true, "icon", R.drawable.ver1_xtsz_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.setNetWork();
			}
		});
	
		dataList.put(false, "name", "录像回放");
		dataList.put(true, "icon", R.drawable.ver1_lxhf_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				opinionStartActivity(new Intent(MainMenuActivity.this,ReplayListActivity.class));
			}
		});
		dataList.put(false, "name", "帮  助");
		dataList.put(true, "icon", R.drawable.ver1_bz_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				opinionStartActivity(new Intent(MainMenuActivity.this,HelpActivity.class));
			}
		});

		dataList.put(false, "name", "家居联动");
		dataList.put(true, "icon", R.drawable.vs_jjld_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				opinionStartActivity(new Intent(MainMenuActivity.this,HouseLinkageActivity.class));
			}
		});
		
		dataList.put(false, "name", "临时撤防");
		dataList.put(true, "icon", R.drawable.ver1_lscf_icon);
		dataList.put(true, "listener", new OnClickListener() {
			public void onClick(View v) {
				// Sends status "3" straight to the equipment without opening a screen.
				equitObj.changeStatus("3");
			}
		});
	}
		
	/**
	 * Blocks the launch in two cases: the current equipment is offline, or C.permission is above
	 * 2. For example, permission 2 passes, while 3 shows the "no access" toast and nothing starts.
	 */
	private void opinionPermissionStartActivity(Intent intent) {
		if (!HrivCIIService.isCurrentEquitOnLine()) {
			Toast.makeText(AgentApplication.getAppContext(), "离线状态，该功能暂时不能使用！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (C.permission > 2) {
			Toast.makeText(AgentApplication.getAppContext(), "无权访问", Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(intent);
	}

	private void setNetWork() {
		// 加载配置界面
		LayoutInflater inflater = getLayoutInflater();
		// A fresh layout is inflated on every call and all view fields are rebound to it, so they
		// always refer to the latest dialog.
		netLayout = inflater.inflate(R.layout.setting_net,
				(ViewGroup) findViewById(R.id.setting_net));
		net = (EditText) netLayout.findViewById(R.id.net);
		netBtn = (ImageButton) netLayout.findViewById(R.id.netBtn);
		net_username = (EditText) netLayout.findViewById(R.id.userNameEdit);
		net_userpwd = (EditText) netLayout.findViewById(R.id.userPwdEdit);
		inOutCBox = (CheckBox) netLayout.findViewById(R.id.inOutCBox);
		allAlarmCBox = (CheckBox) netLayout.findViewById(R.id.allAlarmCBox);
		clarityLayout = (LinearLayout) netLayout.findViewById(R.id.clarityLayout);
		clarity0 = (RadioButton) netLayout.findViewById(R.id.clarity0);
		clarity1 = (RadioButton) netLayout.findViewById(R.id.clarity1);
		clarity2 = (RadioButton) netLayout.findViewById(R.id.clarity2);
		clarityGroup = (RadioGroup) netLayout.findViewById(R.id.clarityGroup);
		// The listener is attached before the saved clarity is checked below, so that setChecked
		// call also updates clarityid through it.
		clarityGroup.setOnCheckedChangeListener(new RadioButtonSelectedListener());
		clarityLayout.setVisibility(View.VISIBLE);
		netBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		net.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// 输入特定号码时显示全部报警选项
				if (net.getText().toString().equals("13900000000"))
					allAlarmCBox.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		if (C.isSerializeFileExist("UserName")) {
			net.setText(C.getSerializeValue("host"));
			net_username.setText(C.getSerializeValue("UserName"));
			net_userpwd.setText(C.getSerializeValue("UserPwd"));
			// A missing value defaults to "1". Any number outside 0 to 2 falls to the default case
			// and selects clarity1.
			clarityid = Integer.parseInt(C.getSerializeValue("videoclarty","1"));
			RadioButton tempBtn = null;
			switch (clarityid) {
			case 0:
				tempBtn = (RadioButton) netLayout.findViewById(R.id.clarity0);
				break;
			case 1:
				tempBtn = (RadioButton) netLayout.findViewById(R.id.clarity1);
				break;
			case 2:
				tempBtn = (RadioButton) netLayout.findViewById(R.id.clarity2);
				break;
			default:
				tempBtn = (RadioButton) netLayout.findViewById(R.id.clarity1);
			}
			if(tempBtn!=null)
				tempBtn.setChecked(true);

			// The flags are stored as strings: inout "8" when checked, allalarm "4" when checked;
			// any other stored value leaves the box unchecked.
			if ("8".equals(C.getSerializeValue("inout")))
				inOutCBox.setChecked(true);
			if ("4".equals(C.getSerializeValue("allalarm")))
				allAlarmCBox.setChecked(true);
		} else
		{
			// With no saved settings, medium clarity (1) is preselected.
			clarityid = 1;
			RadioButton tempBtn = (RadioButton) netLayout.findViewById(R.id.clarity1);
			tempBtn.setChecked(true);
		}
		new AlertDialog.Builder(this)
				.setTitle("V" + AgentApplication.getPKG().versionName)
				.setView(netLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Every field is saved, including empty ones, and
								// Equipment.reStart() then applies the new settings.
								String host = net.getText().toString();
								C.saveSerialFile("host", host);
								C.saveSerialFile("UserName", net_username
										.getText() + "");
								C.saveSerialFile("UserPwd", net_userpwd
										.getText() + "");
								C.saveSerialFile("videoclarty",clarityid+"");
								C.saveSerialFile("inout", inOutCBox
										.isChecked() ? "8" : "0");
								C.saveSerialFile("allalarm", allAlarmCBox
										.isChecked() ? "4" : "2");
								Equipment.reStart();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling is only harmless once a user name has been saved. On first
						// run, cancel stops the service and terminates the application, because
						// there is nothing to connect with.
						if (C.isSerializeFileExist("UserName")) {
							dialog.dismiss();
						}else{
							HrivCIIService.stop();
							((AgentApplication)getApplication()).onTerminate();
						}
					}
				}).show();
	}
	
	
	/**
	 * Turns the checked radio button's view id into clarity 0, 1 or 2; an unknown id gives 1.
	 * Checking clarity2, for example, makes the dialog save "2".
	 */
	class RadioButtonSelectedListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			clarityid = checkedId;
			switch (checkedId) {
			case R.id.clarity0:
				clarityid = 0;
				break;
			case R.id.clarity1:
				clarityid = 1;
				break;
			case R.id.clarity2:	
				clarityid = 2;
				break;
			default:
				clarityid = 1;
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is never closed directly; the
		// dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MainMenuActivity.this).setTitle("警告")
					.setMessage("您是否要退出程序吗?").setNegativeButton("隐藏",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									// "Hide" sends the user to the home screen and finishes only
									// this activity; the service keeps running.
									Intent startMain = new Intent(Intent.ACTION_MAIN);
								    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
								    startMain.addCategory(Intent.CATEGORY_HOME);
								    startActivity(startMain);
								    MainMenuActivity.this.finish();
								}
							}).setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cleanup runs on a worker thread: it deletes every t_alarm
									// row, deletes the cache directory, cancels both
									// notifications, stops the service, terminates the application
									// with true, and finishes.
									new Thread(new Runnable() {

										@Override
										public void run() {
											String sql = "delete from t_alarm";
											new Database().execute(sql, null);
											Log.d(tag, new FileUtils(C.cachePath).getSDPATH());
											Utils.deleteFile(new File(new FileUtils(C.cachePath).getSDPATH()));
											AgentApplication.cancelNotification(R.drawable.icon);
											AgentApplication.cancelNotification(R.drawable.ver1__icon);
											HrivCIIService.stop();
											((AgentApplication)MainMenuActivity.this.getApplication()).onTerminate(true);
											MainMenuActivity.this.finish();
										}
									}).start();
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
