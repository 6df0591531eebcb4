/*
 * Builds four alarm-mode menu entries whose identical listeners map the clicked view's tag through
 * C.dicInAlarmStatus and hand the result to EquitStatus.changeStatus. The three-argument onCreate
 * creates that EquitStatus from the client and credentials. Android only calls onCreate(Bundle),
 * so a subclass must call this overload before any entry is clicked.
 */
package cn.com.ixtator.skyeyesbase;

import android.os.Bundle;
import android.view.View;

import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.model.EquitStatus;

public abstract class SetAlarmActivity extends MainMenuActivity{
    private static String tag = "SetAlarmActivity";
	protected static String alarmstate = "";
	private EquitStatus equitObj ;
    public void onCreate(Bundle savedInstanceState,String userName,String  userPwd) {
        super.onCreate(savedInstanceState);
        equitObj= new EquitStatus(this, client, userName, userPwd);
        this.setTitle("布撤防");
    }

    protected void setState(String state){
        // equitObj exists only after the three-argument onCreate has run.
        equitObj.changeStatus(state);
    }
    
    protected void addMenu() {
        // 添加第一条数据
        dataList.put(false, "name", "自动布防");
        dataList.put(true,  "icon",R.drawable.default_icon);
        dataList.put(true, "listener", new View.OnClickListener() {
            public void onClick(View v) {
               // The state comes from the clicked view's tag, not from which entry owns the
               // listener, so the tag must be set on each view.
               setState(C.dicInAlarmStatus(v.getTag().toString()));
            }});
        
        dataList.put(false, "name", "天眼托管");
    	dataList.put(true,  "icon", R.drawable.default_icon);
        dataList.put(true, "listener", new View.OnClickListener() {
            public void onClick(View v) {
            	setState(C.dicInAlarmStatus(v.getTag().toString()));
            }});
        
        dataList.put(false, "name", "手动布防");
    	dataList.put(true,  "icon", R.drawable.default_icon);
        dataList.put(true, "listener", new View.OnClickListener() {
            public void onClick(View v) {
            	setState(C.dicInAlarmStatus(v.getTag().toString()));
            }});
        
        dataList.put(false, "name", "手动撤防");
    	dataList.put(true,  "icon", R.drawable.default_icon);
        dataList.put(true, "listener", new View.OnClickListener() {
            public void onClick(View v) {
            	setState(C.dicInAlarmStatus(v.getTag().toString()));
            }});
    }
}
