/*
 * Request thread that shows a non-cancelable spinner while a request runs. Every requst overload
 * funnels into the five-argument form, filling in a null message, isNeedLogin true and isString
 * true where these are not given. That form shows the dialog and hands off to RequstThread.
 * response(int, Object) dismisses the dialog before passing the response on, while the array form
 * passes straight through. The dialog exists only when a Context was given, so the first two
 * constructors give a thread without one.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.app.ProgressDialog;
import android.content.Context;

import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;

public class RequstDialogThread extends RequstThread {
    private static final String DEFAULT_MESSAGE = "正在操作 。。。";
    private Context context;
    private ProgressDialog progressDialog;
    public RequstDialogThread(RequstThread.IProcessControl processObj) {
        super(processObj);
    }

    public RequstDialogThread(RequstThread.IProcessControl processObj, ASocketApp client) {
        super(processObj, client);
    }

    public RequstDialogThread(Context context, RequstThread.IProcessControl processObj) {
        // Without an explicit client, a fresh one comes from IxtatorBaseApp.createSocketClient.
        this(context, processObj, IxtatorBaseApp.createSocketClient());
    }

    public RequstDialogThread(Context context, RequstThread.IProcessControl processObj, ASocketApp client) {
        // The base class gets the process object and client first, and the dialog is set up
        // afterwards.
        this(processObj, client);
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(DEFAULT_MESSAGE);
        // Back presses cannot dismiss it, so it stays until a response arrives or closeProDialog
        // is called.
        this.progressDialog.setCancelable(false);
    }

    @Override
    public void requst(ASocketApp.REQUST requst, Object[] msg) {
        requst(requst, msg, null, true);
    }

    public void requst(ASocketApp.REQUST requst, Object[] msg, String message) {
        requst(requst, msg, message, true);
    }

    @Override
    public void requst(ASocketApp.REQUST requst, Object[] msg, boolean isNeedLogin) {
        requst(requst, msg, null, isNeedLogin);
    }

    @Override
    public void requst(ASocketApp.REQUST requst, Object[] msg, boolean isNeedLogin, boolean isString) {
        requst(requst, msg, null, isNeedLogin, isString);
    }

    public void requst(ASocketApp.REQUST requst, Object[] msg, String message,
            boolean isNeedLogin) {
        requst(requst, msg, message, isNeedLogin, true);
    }

    /**
     * Shows the spinner with message, or the default text when message is null.
     */
    public void requst(ASocketApp.REQUST requst, Object[] msg, String message,
            boolean isNeedLogin, boolean isString) {
        if (context != null) {
            this.progressDialog.setMessage(message != null ? message : DEFAULT_MESSAGE);
            this.progressDialog.show();
        }
        super.requst(requst, msg, isNeedLogin, isString);
    }

    public void response(int what, Object[] obj) {
        super.response(what, obj);
    }

    @Override
    public void response(int what, Object msg) {
        if (context != null) {
            this.progressDialog.dismiss();
        }
        super.response(what, msg);
    }

    public void closeProDialog() {
        this.progressDialog.dismiss();
    }

    @Override
    public void closeSocket() {
        super.closeSocket();
    }
}
