/*
 * Keeps one socket connection to the alarm server alive from a started service: it logs in, asks
 * for equipment info, sends a heartbeat about every 25 seconds, and turns the alarm frames the
 * server pushes into notifications, saved images and database rows. All connection state is static
 * and shared: alarmClient, alarmExec, onLine and waitNum. stopAutoAlarm resets all of it, and only
 * a later startAutoAlarm call, reached through onStart, builds a new connection. The scheduled
 * task creates the client and sends the login, or, if a client already exists, blocks in a
 * heartbeat loop. Replies arrive in the client callback and form a chain: the login reply leads to
 * an equipment-info request, that reply leads to the first heartbeat, and heartbeat replies mark
 * the service online.
 */
package cn.com.ixtator.skyeyesbase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.solletix.utils.ByteIntLong;
import cn.solletix.utils.FileTime;
import cn.solletix.utils.FileUtils;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.Database;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.SocketChannelClient;
import cn.com.ixtator.skyeyescommand.CommandObject;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AlarmService extends Service {
    private static final String tag = "AlarmService";
    /**
     * Shared client for the whole process; null tells the scheduled task to build a new client and
     * log in instead of running the heartbeat loop.
     */
    protected static SocketChannelClient alarmClient = null;
    /**
     * Only a heartbeat reply in the callback sets this true; stopAutoAlarm and stream errors set
     * it false. If it is still false when the heartbeat loop checks it, the connection is torn
     * down.
     */
    protected static boolean onLine = false;
    /**
     * Number of heartbeats sent since the last login or heartbeat reply; the loop increments it
     * after each send and the callback resets it to 0.
     */
    protected static int waitNum = 0;
    /**
     * With 25 second sleeps, waitNum goes 0, 1, 2 over two sends, so a third loop pass stops the
     * connection about 50 seconds after the first unanswered heartbeat.
     */
    protected static int waitMaxNum = 2;
    /**
     * Non-null means a task is already scheduled, so startAutoAlarm checks the online state
     * instead of scheduling a second task; stopAutoAlarm shuts it down and nulls it.
     */
    protected static ScheduledExecutorService alarmExec;
    protected FileUtils fileUtils;
    protected Database db = new Database();

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback writes alarm images through fileUtils, so it must exist before the first
        // alarm frame arrives.
        fileUtils = new FileUtils(IxtatorBaseApp.getAppName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // startId grows with each start request, so repeated starts, for example from a repeating
        // AlarmManager intent, each reach startAutoAlarm again.
        Log.i(tag, "启动 次数:" + startId);
        // The alarm connection is attempted only when C reports a serialized "UserName" entry;
        // otherwise the start does nothing.
        if (C.isSerializeFileExist("UserName")) {
            load();
        }
    }

    /**
     * Resets every piece of shared state, so the next startAutoAlarm call schedules a fresh task
     * and a fresh client. It is called from the heartbeat loop, from the callback on stream end or
     * send failure, from the task's catch, from the offline check and from onDestroy.
     */
    public static void stopAutoAlarm() {
        waitNum = 0;
        // shutdownNow interrupts a running heartbeat loop; an interrupted Thread.sleep throws, and
        // the task's catch then calls this method again with the fields already nulled.
        if (alarmExec != null) alarmExec.shutdownNow();
        if (alarmClient != null) alarmClient.closeSocket();
        alarmExec = null;
        alarmClient = null;
        // Each call posts the offline error notice through setOnLine.
        setOnLine(false);
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "服务停止");
        // Stops the scheduler and socket before the service itself is destroyed.
        stopAutoAlarm();
        try {
            if (alarmClient != null) alarmClient.closeSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Single entry point used by onStart, kept separate from startAutoAlarm.
     */
    protected void load() {
        startAutoAlarm();
    }

    /**
     * Read by the heartbeat loop and by startAutoAlarm to decide whether to tear the connection
     * down.
     */
    public static boolean getOnLined() {
        return onLine;
    }

    protected void startAutoAlarm() {
        // First run is 1 second after scheduling, then 25 seconds after each run ends. Because the
        // heartbeat loop never returns until it stops the connection, and stopping shuts this
        // executor down, each scheduled task normally runs its body at most twice: once to log in,
        // once to loop.
        if (alarmExec == null) {
            alarmExec = Executors.newScheduledThreadPool(1);
            alarmExec.scheduleWithFixedDelay(
                new Runnable() {
                    public void run() {
                        try {
                            // A client already exists, so this run becomes the heartbeat loop and
                            // holds the executor's only thread.
                            if (alarmClient != null) {
                                while (true) {
                                    // Two heartbeats went unanswered, so the connection is
                                    // dropped.
                                    if (waitNum >= waitMaxNum) {
                                        Log.i(tag, "服务器长时间无返回，重启连接=" + alarmClient.getId());
                                        stopAutoAlarm();
                                        break;
                                    }
                                    // No heartbeat reply has marked the connection online since
                                    // the last reset, for example the login or equipment-info
                                    // reply never came in the 25 seconds before this run.
                                    if (!getOnLined()) {
                                        Log.i(tag, "重连服务器=" + alarmClient.getId());
                                        stopAutoAlarm();
                                        break;
                                    }
                                    // The request is composed first and writeOutput then sends it;
                                    // every send in this file uses this same pair of calls.
                                    alarmClient.composeCommand(ASocketApp.REQUST.cmdGetActive);
                                    alarmClient.writeOutput();
                                    Log.i(tag, alarmClient.getId() + "发送心跳=" + waitNum);
                                    waitNum++;
                                    // An interrupt from shutdownNow during this sleep ends the
                                    // loop through the catch below.
                                    Thread.sleep(25000);
                                }
                                // Leaves this run without building a second client.
                                return;
                            }
                            Log.i(tag, "启动自动接收报警");
                            alarmClient = new SocketChannelClient(new SocketChannelClient.Callback() {
                                // alarmRs and alarmLen hold a partly received alarm frame across
                                // callback calls; alarmLen 0 means no frame is in progress.
                                private byte[] alarmRs = null;
                                private int alarmLen = 0;

                                @Override
                                public void inputBuffer(ByteBuffer byteBuffer,
                                        int bufLen) {
                                    Log.d(tag, "bufLen=" + bufLen);
                                    // array() gives the whole backing array, which can be longer
                                    // than bufLen, so the frame code below copies only bufLen
                                    // bytes.
                                    byte[] rs = byteBuffer.array();
                                    // -1 marks the end of the stream, which is treated as going
                                    // offline.
                                    if (bufLen == -1) {
                                        setOnLine(false);
                                        stopAutoAlarm();
                                        return;
                                    }
                                    CommandObject rsObj = alarmClient
                                            .getCommandResultObject(rs);
                                    Log.d(tag, "inputBuffer=" + Arrays.toString(rs));
                                    // A login reply has command 0, state 0 and the login command
                                    // code as its secondary ID.
                                    if (rsObj.getCommand() == 0
                                            && rsObj.getState() == 0
                                            && rsObj.getSecID() == ASocketApp.REQUST.cmdLogin.cmd()) {// 登录
                                        Log.d(tag, "登录");
                                        waitNum = 0;
                                        // Byte 8 of the login reply data becomes C.permission.
                                        C.permission = rsObj.getData()[8];
                                        // A non-zero login ID is what unlocks the reply handling
                                        // at the alarmClient.getId() check below.
                                        alarmClient.setId(rsObj.getLoginID());
                                        try {
                                            // The reply to this request is the 194 or 66 byte
                                            // equipment-info frame, whose handler sends the first
                                            // heartbeat.
                                            alarmClient
                                                    .composeCommand(ASocketApp.REQUST.cmdGetEquipmentInfo);
                                            alarmClient.writeOutput();
                                        } catch (Exception e) {
                                            Log.d(tag, e.toString());
                                            e.printStackTrace();
                                            setOnLine(false);
                                            stopAutoAlarm();
                                        }
                                    } else {
                                        // A command-0 reply with a non-zero state is shown as an
                                        // error notice, and the reply still falls through to the
                                        // checks below.
                                        if (rsObj.getCommand() == 0
                                                && rsObj.getState() != 0) {
                                            try {
                                                IxtatorBaseApp.showErrorNotice(
                                                        R.drawable.ic_launcher,
                                                        alarmClient
                                                                .getStringInfo(rs));
                                            } catch (Exception e) {
                                                Log.d(tag, e.toString());
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.d(tag, "alarmID=" + alarmClient.getId());
                                        // Until login sets a non-zero ID, every other reply is
                                        // ignored.
                                        if (alarmClient.getId() != 0) {
                                            Log.d(tag, "bufLen=" + bufLen);
                                            // This is a heartbeat reply: the first data byte, read
                                            // unsigned (0 to 255), is the device state. It is the
                                            // only place that resets waitNum after login and the
                                            // only place that sets online to true.
                                            if (rsObj.getCommand() == 0
                                                    && rsObj.getState() == 0
                                                    && rsObj.getSecID() == ASocketApp.REQUST.cmdGetActive.cmd()) {
                                                Log.d(tag, "主动接受状态信息");
                                                int value = rsObj.getData()[0] & 0xFF;
                                                sendStateMessage(value);
                                                waitNum = 0;
                                                setOnLine(true);
                                            } else if (rsObj.getCommand() == ASocketApp.REQUST.cmdPushActive
                                                    .cmd()) {
                                                Log.d(tag, "被动接受状态信息");
                                                int value = rsObj.getData()[0] & 0xFF;
                                                sendStateMessage(value);
                                            } else if (rs[6] == 0
                                                    && rs[7] == 0
                                                    && (bufLen == 194 || bufLen == 66)) {
                                                if (bufLen == 194) {
                                                    byte[] videoNameByte = new byte[128];
                                                    Log.d(tag,
                                                            "接收设备信息="
                                                                    + Arrays.toString(rs));
                                                    System.arraycopy(rs, 62,
                                                            videoNameByte, 0, 128);
                                                    C.setVideoNameList(videoNameByte);
                                                }
                                                // The equipment-info reply is followed by the first
                                                // heartbeat, which starts the online cycle.
                                                try {
                                                    alarmClient
                                                            .composeCommand(ASocketApp.REQUST.cmdGetActive);
                                                    alarmClient.writeOutput();
                                                } catch (Exception e) {
                                                    Log.d(tag, e.toString());
                                                    e.printStackTrace();
                                                    setOnLine(false);
                                                    stopAutoAlarm();
                                                }
                                            } else {
                                                // A new alarm frame must begin with four fixed start
                                                // bytes; a chunk without them while no frame is in
                                                // progress is dropped.
                                                if (alarmLen == 0) {
                                                    if (bufLen < 4 || rs[0] != 0x48
                                                            || rs[1] != 0x72
                                                            || rs[2] != 0x49
                                                            || rs[3] != 0x3c) {
                                                        return;
                                                    }
                                                    alarmRs = new byte[bufLen];
                                                    System.arraycopy(rs, 0,
                                                            alarmRs, 0, bufLen);
                                                    alarmLen = bufLen;
                                                    Log.d(tag, "报警开始接收");
                                                } else {
                                                    // Grows the buffer by the new chunk. For example, a
                                                    // 1000 byte first chunk and then a 500 byte chunk
                                                    // give alarmRs of 1500 bytes and alarmLen 1500.
                                                    byte[] temp = new byte[alarmLen];
                                                    System.arraycopy(alarmRs, 0,
                                                            temp, 0, alarmLen);
                                                    alarmRs = new byte[alarmLen
                                                            + bufLen];
                                                    System.arraycopy(temp, 0,
                                                            alarmRs, 0, alarmLen);
                                                    System.arraycopy(rs, 0, alarmRs,
                                                            alarmLen, bufLen);
                                                    alarmLen += bufLen;
                                                }

                                                // The frame is complete when the current chunk's
                                                // last four bytes match the fixed end marker.
                                                if (bufLen >= 4
                                                        && rs[bufLen - 1] == 0x69
                                                        && rs[bufLen - 2] == 0x52
                                                        && rs[bufLen - 3] == 0x68
                                                        && rs[bufLen - 4] == 0x3e) {
                                                    Log.d(tag, "报警完成接收 len=" + alarmLen);
                                                    // Layout: 7 header bytes, 36 ID bytes at 7, type at
                                                    // 43, channel at 44, 8 time bytes at 45, image from
                                                    // 53, and 4 end bytes, so 57 bytes is the size with
                                                    // no image. Byte 6 equal to 0x21 marks an alarm. For
                                                    // example, alarmLen 1057 gives a 1000 byte image at
                                                    // offsets 53 to 1052.
                                                    if (alarmLen >= 57 && alarmRs[6] == 0x21) {
                                                        String rsStr = "";
                                                        byte[] idByte = new byte[36];
                                                        byte[] alarmType = new byte[1];
                                                        byte[] channelByte = new byte[1];
                                                        byte[] timeByte = new byte[8];
                                                        byte[] imgByte = new byte[alarmLen - 57];
                                                        byte[] endByte = new byte[4];
                                                        System.arraycopy(alarmRs, 7,
                                                                idByte, 0, 36);
                                                        System.arraycopy(alarmRs, 43,
                                                                alarmType, 0, 1);
                                                        System.arraycopy(alarmRs, 44,
                                                                channelByte, 0, 1);
                                                        System.arraycopy(alarmRs, 45,
                                                                timeByte, 0, 8);
                                                        System.arraycopy(alarmRs, 53,
                                                                imgByte, 0,
                                                                alarmLen - 57);
                                                        System.arraycopy(alarmRs,
                                                                alarmLen - 4, endByte,
                                                                0, 4);
                                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                                "yyyy-MM-dd HH:mm:ss");
                                                        // The 8 time bytes are read as a long with the flag
                                                        // true, converted by FileTime.fileTime2Date and
                                                        // formatted to seconds.
                                                        Date dt = FileTime
                                                                .fileTime2Date(ByteIntLong
                                                                        .getLong(timeByte,
                                                                                true));
                                                        String time = sdf.format(dt);

                                                        String id = "";
                                                        try {
                                                            // If UTF-8 decoding fails, the ID stays an empty
                                                            // string and the image name and record are still
                                                            // built from it.
                                                            id = new String(idByte,
                                                                    "UTF-8");
                                                        } catch (UnsupportedEncodingException e) {
                                                            Log.d(tag, e.toString());
                                                            e.printStackTrace();
                                                        }
                                                        // Saves the image bytes under the file name
                                                        // C.getAlarmImageName builds from the ID.
                                                        fileUtils
                                                                .write2SDFromInput(
                                                                        C.getAlarmImageName(
                                                                                id, 72, 72),
                                                                        new ByteArrayInputStream(
                                                                                imgByte));
                                                        Log.i(tag,
                                                                "报警类型=>"
                                                                        + Integer
                                                                                .toBinaryString(alarmType[0] & 0xFF));
                                                        String alarmKind;
                                                        // The high bit of the type byte chooses the kind:
                                                        // 0x81 gives the alarm kind and 0x01 gives the
                                                        // notice kind.
                                                        if ((alarmType[0] & 0x80) > 0) {
                                                            alarmKind = "报警";
                                                        } else {
                                                            alarmKind = "提示";
                                                        }
                                                        // The record is ID;channel;time;kind;<EOF>, and the
                                                        // channel is shown 1-based: a channel byte of 2 is
                                                        // written as 3.
                                                        rsStr += id;
                                                        rsStr += ";"
                                                                + (channelByte[0] + 1);
                                                        rsStr += ";" + time;
                                                        rsStr += ";" + alarmKind;
                                                        rsStr += ";" + "<EOF>";

                                                        Log.i(tag, "alarm content = 报警信息=>"
                                                                + rsStr);
                                                        String body = alarmKind + "信息【" + time
                                                                + "】";
                                                        // The same record is passed to the notice and then
                                                        // inserted into t_alarm.
                                                        IxtatorBaseApp
                                                                .showAlarmNotice(
                                                                        R.drawable.ic_launcher,
                                                                        R.drawable.ic_launcher,
                                                                        body, body,
                                                                        rsStr);
                                                        Log.d(tag, "报警完成接收 完成1");
                                                        db.execute(
                                                                "insert into t_alarm(adata) values(?)",
                                                                new Object[] { rsStr });
                                                        // Clears the buffer so the next chunk must begin a
                                                        // new frame.
                                                        alarmRs = null;
                                                        alarmLen = 0;
                                                        Log.d(tag, "报警完成接收 完成2");
                                                    } else {
                                                        Log.d(tag, "服务器主动心跳");
                                                        alarmRs = null;
                                                        alarmLen = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            Log.d(tag, "allalarm="
                                    + C.getSerializeValue("allalarm", "2"));
                            Log.d(tag, "inout="
                                    + C.getSerializeValue("inout", "0"));
                            // The login mask ORs the saved "allalarm" value, 1 and the saved
                            // "inout" value. With the defaults this is 2 | 1 | 0 = 3. A
                            // non-numeric saved value throws and lands in the catch.
                            alarmClient
                                    .cmdLogin(Integer.parseInt(
                                            C.getSerializeValue("allalarm", "2"))
                                            | 1
                                            | Integer.parseInt(C.getSerializeValue(
                                                    "inout", "0")));
                            alarmClient.writeOutput();
                        } catch (Exception e) {
                            Log.d(tag, e.toString());
                            e.printStackTrace();
                            stopAutoAlarm();
                        }
                    }
                }, 1, 25, TimeUnit.SECONDS);
        } else {
            // A task is already scheduled but the connection is offline, so it is torn down here
            // and rebuilt on the next start request.
            if (!getOnLined()) {
                if (alarmClient != null)
                    Log.i(tag, "重连服务器=" + alarmClient.getId());
                stopAutoAlarm();
            }
            Log.i(tag, "在线状态：" + getOnLined());
        }
    }

    /**
     * Shows the state value, converted by C.dicOutAlarmStatus, as a default notice.
     */
    protected static void sendStateMessage(int value) {
        if (value == 3 || value == 5) {
            IxtatorBaseApp.showDefaultNotice(R.drawable.ic_launcher,
                    "【当前状态】" + C.dicOutAlarmStatus(value + ""));
        } else {
            IxtatorBaseApp.showDefaultNotice(R.drawable.ic_launcher,
                    "【当前状态】" + C.dicOutAlarmStatus(value + ""));
        }
    }

    /**
     * Going offline always posts the offline error notice, even when already offline; going online
     * clears the error list.
     */
    protected static void setOnLine(boolean newOnLine) {
        onLine = newOnLine;
        if (!onLine) {
            IxtatorBaseApp.showErrorNotice(R.drawable.ic_launcher,
                    "【离线】请检查网络连接");
        } else {
            IxtatorBaseApp.clearErrorList();
        }
    }

    /**
     * Returns the 8 bits of b, most significant first; (byte) 0x85 gives "10000101", and the & 0x1
     * masks away sign bits from the shifts.
     */
    public static String byteToBit(byte b) {
        return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }
}
