/*
 * Changes an alarm state for the stored user in two server round trips and reports the result in a
 * dialog. changeStatus keeps the state in alarmstate and sends a login. handler, the callback
 * given to the request thread, answers the login response by sending that state, and answers the
 * state response by closing the socket and showing success. Any other response code closes the
 * socket and shows msg.obj as a warning.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import cn.com.ixtator.skyeyesbase.comm.C;

public class EquitStatus implements RequstThread.IProcessControl {
    private Activity activity;
    private RequstDialogThread requestObj;
    private String userName;
    private String userPwd;
    private String alarmstate;
    private final static String tag = "activity";
    public EquitStatus(Activity activity, ASocketApp client, String userName, String userPwd) {
        this.activity = activity;
        this.userName = userName;
        this.userPwd = userPwd;
        // The request thread shows its progress dialog on this activity and reports responses back
        // to this object.
        this.requestObj = new RequstDialogThread(this.activity,this, client);
    }

    public void changeStatus(String alarmstate) {
        this.alarmstate = alarmstate;
        requestObj.requst(ASocketApp.REQUST.cmdLogin, new Object[] { userName, userPwd });

    }

    @Override
    public void handler(final Message msg) {
        try {
            // If msg.what does not convert to a REQUST, the catch below only logs and returns, so
            // no dialog appears.
            switch (ASocketApp.REQUST.valueOf(msg.what)) {
            case cmdLogin:
                // Login succeeded, so the second step sends the stored state on the same request
                // thread.
                requestObj.requst(ASocketApp.REQUST.cmdSendActive, new Object[] { alarmstate });
                return;
            case cmdSendActive:
                // The exchange ends here, so the socket is released before the dialog is shown.
                requestObj.closeSocket();
                // Dialogs must be built on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity).setTitle("提示")
                                .setMessage(C.dicOutAlarmStatus(alarmstate)+"成功！")
                                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }

                                }).show();
                    }
                });
                return;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, e.toString());
            return;
        }
        // Any other response is treated as a failure and its message is shown
        requestObj.closeSocket();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle("警告").setMessage((String) msg.obj)
                        .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }

                        }).show();
            }
        });
    }
}
