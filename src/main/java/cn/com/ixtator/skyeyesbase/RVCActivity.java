package cn.com.ixtator.skyeyesbase;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyesbase.model.SocketChannelClient;
import cn.com.ixtator.skyeyescommand.Command;

import h264.com.H264Android;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 母类Activity，实现了视频通信的监听接口，
 * 应用激活子类必须继承此类
 */
public abstract class RVCActivity extends H264Android implements
		 SocketChannelClient.Callback, Command.UnPackageCallBack {
	private static final String tag = "RVCActivity";
	
	
	/**
	 * 客户端
	 */
	private static SocketChannelClient client;
	
	private int channel = 0;
	
	private int OldChannel = 0;
	/**
	 * 用于读接收
	 */
	protected Command rsObj;
	
	/**
	 * 心跳检测线程
	 */
	protected static ExecutorService heartExec;
	
	
	/**
	 * 视频播放线程
	 */
	protected  static ExecutorService playExec;
	
	/**
	 * 数据流流
	 */
	protected InputStream input = null;
	
	/**
	 * 激活的设备号
	 */
	protected String equitID="";
	
	/**
	 * 设备是否登录
	 * @return
	 */
	public abstract boolean Login();
	
	public abstract void sendBreak();
	
	/**
	 * 视频开始帧
	 */
	protected boolean startFrame=false;
	
	protected ProgressDialog progressDialog;
	
	private int waitMax=14;
	
	private int waitNum=0;
	
	private boolean isPlayHead=true;
	
	private Handler proHandler;
	
	protected long maxIntervalTime=10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("视频加载中，请稍后.....");
		progressDialog.setCancelable(true); 
		
		proHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					progressDialog.cancel();
					break;
				}
			}
		};
		
	}
	
	
	/**
	 * 设置当前通道
	 * @param channel
	 */
	public final void setChannel(int channel){
		// The previous channel is kept so callers can tell what was playing before a switch.
		OldChannel=this.channel;
		this.channel = channel;
	}
	
	/**
	 * 获取当前通道
	 * @return channel
	 */
	public int getChannel(){
		return this.channel;
	}
	
	/**
	 * 获取上一个通道
	 * @return OldChannel
	 */
	public int getOldChannel(){
		return this.OldChannel;
	}
	
	public void setPlayHead(boolean playHead){
		this.isPlayHead=playHead;
	}
	
	public boolean getPlayHead(){
		return this.isPlayHead;
	}
	
	public void setClient(SocketChannelClient client){
		this.client=client;
	}
	
	public SocketChannelClient getClient(){
		return this.client;
		
	}
	
	/**
	 * 停止播放视频，并包括解码器停止
	 */
	public void stop(){
		startFrame=false;
		// The last decoded frame is saved as a thumbnail named by device and channel, the same
		// name addMenu puts in the list.
		C.saveBitmap(getImage(), equitID+"video"+channel+".jpg");
		// The decoder and the executors stop at once, so that a play() right after (a channel
		// switch) starts afresh.
		h264Stop();
		sendStopPlay();
		closeSocket();
		
	}
	
	/**
	 * The stop command and the socket close of this session run off the UI thread because they
	 * do network writes; a send failure is logged and the close still goes on. The client field
	 * is cleared at once.
	 */
	protected void sendStopPlay() {
		final SocketChannelClient stopClient=client;
		client=null;
		if (stopClient != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						stopClient.composeCommand(ASocketApp.REQUST.cmdStopPlay);
						stopClient.writeOutput();
					} catch (Exception e) {
						e.printStackTrace();
					}
					stopClient.closeSocket();
				}
			}).start();
		}
	}
	
	/**
	 * 关闭socket线程
	 */
	public void closeSocket() {
		// Each executor field is nulled after shutdown so that play and initHeart create a fresh
		// one next time; the heartbeat loop also exits when its field turns null.
		if( playExec!=null){
			playExec.shutdown();
			playExec=null;
		}
		if(heartExec!=null){
			heartExec.shutdown();
			heartExec=null;
		}
		
		if (client != null) {
			try {
				client.closeSocket();
				client=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public void play() {
		// Only one play task is started while playExec is non-null; a second call before
		// closeSocket does nothing.
		if (playExec == null) {
			playExec = Executors.newFixedThreadPool(1);
			playExec.submit(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.show();
						}
					});
					// startFrame is reset so frames are dropped until a new play reply with
					// the stream header arrives. Parser and decoder are set up before the login
					// request goes out, as its reply may come back before Login returns.
					startFrame=false;
					// 这里不判断网络
					//每次进入解析都新起实例
					rsObj=new Command();
					rsObj.setUnPackageCallBack(RVCActivity.this);
					OldChannel=channel;
					RVCActivity.super.h264Play();
					if (!Login()) {
						toastMessage("网络断开，请稍后再试");
					}
				}
			});
		}

	}
	
	protected void toastMessage(final String msg){
		runOnUiThread(new Runnable() {
			public void run() {
				proHandler.sendEmptyMessage(0);
			
				Toast.makeText(IxtatorBaseApp.getAppContext(),msg, Toast.LENGTH_LONG).show();
				
			}
		});
	}

	
	
	@Override
	public void reviceFrame(String frameNumber) {
		
	}
	
	private int videoleng = 0;

	/**
	 * 接收到数据包时调用
	 */
	@Override
	public void inputBuffer(ByteBuffer byteBuffer, int bufLen) {
		byte[] rs = new byte[bufLen];
		byteBuffer.get(rs, 0, bufLen);
		// Any incoming data resets the heartbeat miss counter.
		waitNum = 0;
		videoleng += bufLen;
		System.out.println("收到数据:" + videoleng);
		// After more than 5000 bytes in total the loading dialog is closed, even if no frame has
		// been shown yet.
		if (videoleng > 5 * 1000) {
			proHandler.sendEmptyMessage(0);
		}
		if (!rsObj.unPakage(rs)) {

		}
	}
	
	@Override
	public void revUnPackage() {
		Log.d(tag, "getDataSize=" + rsObj.getDataSize());
		// Command 0 with a non-zero state is an error reply; its data is shown as text and the
		// session is torn down.
		if(rsObj.getCommand()==0x00&&rsObj.getState()!=0x00){
				String error=new String(rsObj.getData());
				toastMessage(error);
				
				closeSocket();
				sendBreak();
		}else if(rsObj.getCommand()==0x00&&rsObj.getState()==0x00&&rsObj.getSecID()==REQUST.cmdLogin.cmd()){
				// After a successful login reply the play request for the current channel is sent,
				// then the heartbeat starts.
				client.parseLoginID(rsObj.getData());
				try {
					client.composeCommand(REQUST.cmdPlayRVS,getChannel());
					client.writeOutput();
				} catch (Exception e) {
					Log.d(tag,e.toString());
					toastMessage("网络现已断开，请稍后再试");
					
					closeSocket();
					sendBreak();
					e.printStackTrace();
					return;
				}
				initHeart();
		}else if(rsObj.getCommand()==0x00){
			if(rsObj.getSecID()==REQUST.cmdPlayRVS.cmd()){
				int tmpLen=rsObj.getData().length;
				// The first 3 bytes of a play reply are skipped; shorter replies are ignored.
				if (tmpLen < 3) {
					Log.d(tag, "cmdPlayRVS dataSize=" + tmpLen);
					return;
				}
				byte[] temp=new byte[tmpLen-3];
				System.arraycopy(rsObj.getData(), 3, temp, 0, tmpLen-3);
				if(isPlayHead)sendStream(temp);
				startFrame=true;
			}
			
			
		} else if (rsObj.getCommand() == REQUST.cmdRevFrame.cmd()) {
			int tmpLen = rsObj.getData().length;
			if (tmpLen < 4) {
				Log.d(tag, "cmdRevFrame dataSize=" + tmpLen);
				return;
			}
			// Byte 3 gives a count of 4-byte fields before the video data, e.g. a value of 2 puts
			// data at offset 12. A negative byte gives start below 4 and is rejected.
			int start = rsObj.getData()[3] * 4 + 4;
			if (start < 4 || start > tmpLen) {
				Log.d(tag, "cmdRevFrame start=" + start + ", dataSize=" + tmpLen);
				return;
			}
			byte[] temp = new byte[tmpLen - start];
			System.arraycopy(rsObj.getData(), start, temp, 0, tmpLen - start);
			// 进行视频开始检测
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
		}else{
			Log.d(tag, "收到未知命令="+REQUST.valueOfByCmd(rsObj.getCommand()));
		}
}
	
	/**
	 * 初始化心跳检测程序
	 */
	protected void initHeart() {
		if (heartExec == null) {
			final ExecutorService exec = Executors.newFixedThreadPool(1);
			heartExec = exec;
			heartExec.submit(new Runnable() {
				public void run() {
					// Sends a heartbeat each second; more than waitMax (14) rounds without data,
					// about 15 seconds, ends the session. The loop ends once its own executor is
					// closed, even if the next session has started another.
					while (heartExec == exec) {
						Log.d(tag,"waitNum="+waitNum);
						if(waitMax<waitNum){
							toastMessage("网络不给力，请稍后再试");
							closeSocket();
							sendBreak();
							break;
						}
						try {
							client.composeCommand(REQUST.cmdFlag,0,"");
							client.writeOutput();
							/**
							 * 间隔心跳发送
							 */
							Thread.sleep(1000 ); 

						} catch (Exception e) {
							// A failed heartbeat write closes the socket, which nulls heartExec
							// and ends this loop.
							closeSocket();
							e.printStackTrace();
						}
						waitNum++;
					}
				}
			});
		}
	}
	
	@Override
	public void finish() {
		stop();
		super.finish();
	}
}
