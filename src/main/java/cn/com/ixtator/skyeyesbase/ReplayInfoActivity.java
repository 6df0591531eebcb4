/*
 * Plays back a recorded segment over the session's client and reacts to the packets that come
 * back. play() runs setup on a single-thread executor: it shows the progress dialog, prepares a
 * fresh Command parser and the decoder, then logs in. The parser calls revUnPackage for each
 * packet. After login succeeds it sends the replay request built from the static startTime,
 * timeLen and alarmID, then starts the heartbeat. The replay reply sets startFrame, which gates
 * the frame bytes sent to the decoder. Errors close the socket and call sendBreak, which
 * subclasses can override.
 */
package cn.com.ixtator.skyeyesbase;

import android.os.Bundle;
import android.util.Log;

import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyescommand.Command;

import java.util.Arrays;
import java.util.concurrent.Executors;

public abstract class ReplayInfoActivity extends RVSMultiActivity {
    private static final String tag = "ReplayInfoActivity";
    /**
     * Static, so the value is shared by every instance and outlives the activity; the list screen
     * fills it before a replay is requested.
     */
    protected static String startTime = "";
    /**
     * Replay length in seconds, sent with the replay request; 0 until the list screen picks a
     * length.
     */
    protected static int timeLen = 0;
    protected static String alarmID = "";// 事件编号

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read later by play(), which passes it to setMaxInterval before the decoder starts.
        maxIntervalTime = 400;
    }

    @Override
    public void sendBreak() {

    }

    /**
     * The stop command is sent on its own thread (sendStopPlay), on this session's client. The
     * decoder and the executors are shut down at once, without waiting for that write.
     */
    @Override
    public void stop() {
        //设备停止播放
        sendStopPlay();

        super.h264Stop();
        closeSocket();
    }

    @Override
    public void play() {
        // A new single-thread pool is created on every call, so the login and setup below run off
        // the UI thread.
        playExec = Executors.newFixedThreadPool(1);
        playExec.submit(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                // Parser and decoder are set up before the login request goes out, as its reply
                // may come back before Login returns.
                setMaxInterval(maxIntervalTime);
                startFrame = false;
                rsObj = new Command();
                rsObj.setUnPackageCallBack(ReplayInfoActivity.this);
                ReplayInfoActivity.super.h264Play();
                // If login fails, no reply arrives to trigger revUnPackage, so the failure is
                // reported here instead.
                if (!Login()) {
                    sendBreak();
                    toastMessage("网络断开，请稍后再试");
                }
            }
        });
    }


    public void revUnPackage() {
        Log.d(tag, "getDataSize=" + rsObj.getDataSize());

        // A command-0 packet with a non-zero state carries a server error message, which is
        // decoded with the platform default charset.
        if (rsObj.getCommand() == 0
                && rsObj.getState() != 0x00) { // 出错
            String error = new String(rsObj.getData());
            toastMessage("服务器：" + error);
            System.out.println("录像播放页面:" + error);
            closeSocket();
            sendBreak();
        } else if (rsObj.getCommand() == 0
                && rsObj.getState() == 0x00
                && rsObj.getSecID() == ASocketApp.REQUST.cmdLogin.cmd()) { // 登录成功
            getClient().parseLoginID(rsObj.getData());
            try {
                //ipc编号，播放开始时间，播放时长（秒）
                getClient().composeCommand(ASocketApp.REQUST.cmdPlayReplay,
                        getChannel(), startTime, timeLen, alarmID);
                getClient().writeOutput();
            } catch (Exception e) {
                Log.d(tag, e.toString());
                toastMessage("网络现已断开，请稍后再试");
                closeSocket();
                sendBreak();
                e.printStackTrace();
                return;
            }
            // The heartbeat starts only once the replay request is sent.
            initHeart(); // 启动心跳检测包
        } else if (rsObj.getCommand() == 0) {
            if (rsObj.getSecID() == ASocketApp.REQUST.cmdPlayReplay.cmd()) { // 回复
                int tmpLen = rsObj.getData().length;
                if (tmpLen < 3) {
                    Log.d(tag, "cmdPlayReplay dataSize=" + tmpLen);
                    return;
                }
                // The first 3 bytes of the reply are skipped; for example, a 10-byte reply yields
                // 7 bytes of stream head.
                byte[] temp = new byte[tmpLen - 3];
                System.arraycopy(rsObj.getData(), 3, temp, 0, tmpLen - 3);
                Log.d(tag, "cmdPlayReplay" + Arrays.toString(temp));
                if (getPlayHead()) {
                    sendStream(temp);
                }
                // This is set even when the head is not forwarded, so frames start to flow after
                // any replay reply.
                startFrame = true;
            }
        } else if (rsObj.getCommand() == ASocketApp.REQUST.cmdRevFrame.cmd()) { // 视频帧
            int tmpLen = rsObj.getData().length;
            if (tmpLen < 4) {
                Log.d(tag, "cmdRevFrame dataSize=" + tmpLen);
                return;
            }
            // Byte 3 counts 4-byte words after a 4-byte prefix; for example, a value of 2 gives
            // offset 12, so a 100-byte packet yields 88 frame bytes.
            int start = rsObj.getData()[3] * 4 + 4;
            // Java bytes are signed, so the computed offset can be negative; negative offsets and
            // offsets past the end are dropped.
            if (start < 0 || start > tmpLen) {
                Log.d(tag, "cmdRevFrame start=" + start + " dataSize=" + tmpLen);
                return;
            }
            byte[] temp = new byte[tmpLen - start];
            System.arraycopy(rsObj.getData(), start, temp, 0, tmpLen - start);
            // Frames that arrive before the replay reply are logged and discarded.
            if (startFrame) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                sendStream(temp);
            } else {
                Log.d(tag, "startFrame=" + startFrame);
            }
        } else if (rsObj.getCommand() == ASocketApp.REQUST.cmdRevPlayFinish.cmd()) { // 画面传输结束
            toastMessage("播放结束");
            // The socket is closed but sendBreak is not called, so the screen stays on playback.
            closeSocket();
        } else {
            Log.d(tag, "收到未知命令=" + ASocketApp.REQUST.valueOfByCmd(rsObj.getCommand()));
        }
    }
}
