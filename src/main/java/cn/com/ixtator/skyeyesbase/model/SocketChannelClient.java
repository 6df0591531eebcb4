package cn.com.ixtator.skyeyesbase.model;

import android.util.Log;

import cn.com.ixtator.skyeyesbase.comm.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Non-blocking client; replies come asynchronously through Callback on a single worker thread.
 */
public class SocketChannelClient extends ASocketApp {
	protected SocketChannel socketChannel;
	protected ExecutorService exec;
	protected Selector selector;
    protected Callback callBackObj;
    protected  boolean isClosed=false;
	private static final String tag="SocketChannelClient";
    protected String host;
    protected int port;
	public interface Callback{
		public void inputBuffer(ByteBuffer inByte,int bufLen);
	}
	public SocketChannelClient(){
        host=C.getHost();
        port=C.getPort();
	}
	public SocketChannelClient(Callback callback){
		callBackObj=callback;
        host=C.getHost();
        port=C.getPort();
	}
	public void setCallBack(Callback callback){
		callBackObj=callback;
	}
	@Override
	public void getConn() throws Exception {
		// Each call opens a new channel, selector and executor without closing the earlier ones;
		// writeOutput calls it only when none is open or the last one was closed.
		socketChannel = SocketChannel.open();
		socketChannel.configureBlocking(false);
		socketChannel.connect(new InetSocketAddress(host,port));
		isClosed=false;
		selector = Selector.open();
		socketChannel.register(selector, SelectionKey.OP_READ);
		exec = Executors.newFixedThreadPool(1);
		exec.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The loop ends when select returns 0, isClosed is set or the stream ends.
					// shutdownNow interrupts the thread, which wakes the selector.
					while (selector.select()>0 && !isClosed) {
						for (SelectionKey sk : selector.selectedKeys()) {
							if (sk.isReadable()) {
								SocketChannel sc = (SocketChannel) sk.channel();
								// Each read gets a new 30 KB buffer. len is -1 at end of stream
								// and is still passed to the callback, once: reading ends there.
								ByteBuffer buffer =  ByteBuffer.allocate(30*1024);
                                int len=sc.read(buffer);
                                ((Buffer) buffer).flip();
								if(callBackObj!=null)callBackObj.inputBuffer(buffer, len);
								if(len<0)return;
								sk.interestOps(SelectionKey.OP_READ);
							}
							// Selected keys must be removed by hand, or the same key shows up
							// again on the next select.
							selector.selectedKeys().remove(sk);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.d(tag, ex.toString());
					System.out.println("长连接异常:"+ex.toString());
				}
			}
		});
		while (!socketChannel.finishConnect());
	}
	@Override
	public void closeSocket() {
		try {
			isClosed=true;
			if (exec != null) {
				exec.shutdownNow();
				exec=null;
			}
			if(socketChannel.isConnected()) socketChannel.finishConnect();
			socketChannel.close();
			if (selector != null) selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void writeOutput() throws Exception {
       // Connects only when no channel is open; writes before the login id is set use the same one.
       if(socketChannel==null || isClosed)getConn();
	   ByteBuffer writeBuffer =ByteBuffer.wrap(commendByte);
	   socketChannel.write(writeBuffer);
	   Log.d(tag, "sendData="+Arrays.toString(commendByte));
	}
	public boolean login()throws  Exception{
		String username=C.getSerializeValue("UserName", "");
		String userpwd=C.getSerializeValue("UserPwd", "");
		return login(0, username, userpwd, false);
	}
	public boolean login(int state,String username, String userpwd,boolean showWarn)throws  Exception{
		cmdLogin(state, username, userpwd);
		writeOutput();
		// Always returns true: the reply arrives later through the callback, not here.
		return true;
	}



	@Override
	public InputStream getInput() throws IOException {
		return null;
	}

	@Override
	public boolean isLogined() {
		boolean rs=false;
	    if(socketChannel!=null && !isClosed && id!=0){
	    	 rs=true;
	    }
		return rs;
	}
	@Override
	public byte[] getResultByte() throws Exception {
		return null;
	}
	@Override
	public byte[] getInByte() throws Exception {
		return null;
	}
	@Override
	public boolean Equitlogin(int state, String username, String userpwd,
			String data, boolean showWarn) throws Exception {
		return false;
	}
}
