/*
 * Login screen that fills the username box with suggestions from stored login records and sends
 * the entered credentials as a two-step request. onClick sends the login command. handler answers
 * a login reply by requesting user info. A user-info reply saves the credentials and info, opens
 * MainActivity and closes the socket. Any other reply, or an exception, shows the message text as
 * a toast.
 */
package cn.com.ixtator.skyeyesbase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solletix.net.NetworkProber;
import cn.solletix.object.BinList;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.Database;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.RequstThread;

public class LoginActivity extends AbsActivity implements
		View.OnClickListener, RequstThread.IProcessControl {
	private final static String tag = "LoginActivity";
	protected AutoCompleteTextView editTextUser;
	protected EditText editTextPwd;
	protected Button buttonLogin;
	protected Button buttonReset;
	protected TextView versionTV;
	protected RelativeLayout loginLayout;
	protected ImageView iconImg;

	/**
	 * onClick switches on these tags, so every view registered with this listener must carry one
	 * of them.
	 */
	protected enum VIEWTAG {
		BUTTONLOGIN, BUTTONRESET
	}
	public Database getDatabase(){
		return null;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginLayout = (RelativeLayout) this.getLayoutInflater().inflate(
				R.layout.login, null);
		// The layout goes into the inherited content container, and the inherited header is hidden
		// so only the login form shows.
		content.addView(loginLayout);
		NetworkProber.setEnable(this);
		head.setVisibility(View.GONE);
		editTextUser = (AutoCompleteTextView) this
				.findViewById(R.id.EditTextUser);
		editTextPwd = (EditText) this.findViewById(R.id.EditTextPwd);
		versionTV = (TextView) this.findViewById(R.id.versionTV);
		buttonLogin = (Button) this.findViewById(R.id.ButtonLogin);
		buttonLogin.setTag(VIEWTAG.BUTTONLOGIN);
		buttonReset = (Button) this.findViewById(R.id.ButtonReset);
		buttonReset.setTag(VIEWTAG.BUTTONRESET);

		buttonLogin.setOnClickListener(this);
		buttonReset.setOnClickListener(this);

		iconImg = (ImageView) this.findViewById(R.id.iconImg);
		versionTV.setText("Example Corp"
				+ " V " + IxtatorBaseApp.getPKG().versionName);
		// Each stored record's "username" value becomes one dropdown suggestion in record order;
		// for example, three records give a three-entry array.
		BinList list = this.getDatabase().queryAllLoginRecod();
		Log.d(tag,"list="+list.getItem().toString());
		String[] userNames = new String[list.size()];
		for(int i=0;i<list.size();i++){
			userNames[i] = list.getValue(i, "username").toString();
		}
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.simple_dropdown_item_1line, userNames);
		editTextUser.setAdapter(adapter);
		// The load hook runs last, after views, listeners and adapter exist; here it does nothing.
		this.load();
	}

	protected void load(){
		
	}
	@Override
	public void onClick(View view) {
		switch ((VIEWTAG) view.getTag()) {
		case BUTTONLOGIN:
			// The user name is sent first and the password second, with a progress label shown
			// while the request runs.
			requestObj.requst(ASocketApp.REQUST.cmdLogin, new String[] {
					editTextUser.getText().toString(),
					editTextPwd.getText().toString() }, "正在登录 。。。");
			break;
		case BUTTONRESET:
			editTextUser.setText("");
			editTextPwd.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void handler(final Message msg) {
		try {
			// msg.what maps back to the command that produced the reply, so a successful login
			// chains into the user-info request.
			switch (ASocketApp.REQUST.valueOf(msg.what)) {
			case cmdLogin:
				requestObj.requst(ASocketApp.REQUST.cmdUserInfo, null);
				return;
			case cmdUserInfo:
				// Credentials are saved only once the user-info reply arrives, meaning both steps
				// have answered.
				C.saveSerialFile("UserName", editTextUser.getText().toString());
				C.saveSerialFile("UserPwd", editTextPwd.getText().toString());
				C.saveSerialFile("UserInfo", (String) msg.obj);
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// The return skips the toast below.
				requestObj.closeSocket();
				return;
			default:
				break;
			}
		} catch (Exception e) {
			// After an exception, control falls through to the toast.
			client.closeSocket();
			e.printStackTrace();
		}
		// The toast is posted via runOnUiThread so it is shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
