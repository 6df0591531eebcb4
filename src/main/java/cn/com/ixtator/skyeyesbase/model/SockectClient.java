/*
 * Blocking java.net.Socket client for the command protocol, with host and port from C and a 15
 * second read timeout unless one is given. getConn opens the socket lazily, writeOutput connects
 * on demand and sends the prepared commendByte, and getInByte reads a single chunk of the reply.
 * Each login variant builds its command through the base class, sends it, reads one chunk, unpacks
 * it into a CommandObject and, on state 0, parses the login id; otherwise it stores the reply text
 * in error, may warn the user and closes the socket. closeSocket resets id to 0 and drops the
 * socket, so isLogined is false and the next write reconnects.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.util.Log;
import android.widget.Toast;

import cn.solletix.utils.Utils;
import cn.com.ixtator.skyeyesbase.R;
import cn.com.ixtator.skyeyesbase.comm.C;
import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyescommand.Command;
import cn.com.ixtator.skyeyescommand.CommandObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Socket 客户端
 *
 */
public class SockectClient extends ASocketApp {
	private Socket sockect;
    private static final String tag="SockectClient";
	/**
	 * Milliseconds, applied with setSoTimeout; a blocking read that waits longer throws
	 * SocketTimeoutException.
	 */
	protected int timeOut=15*1000; // 读取超时
    protected String host;
    protected int port;
    public SockectClient(String host,int port,int time){
    	// time is in milliseconds and replaces the default timeout.
    	timeOut=time;
    	this.host=host;
    	this.port=port;
    }
    public SockectClient(){
    	this(C.getHost(),C.getPort(),15*1000);
    }
    public SockectClient(int time){
    	this(C.getHost(),C.getPort(),time);
    }
	@Override
	public void getConn() throws Exception{
		// The existing socket is reused; closeSocket nulls the field, so the next call opens a new
		// connection.
		if(sockect==null || !sockect.isConnected()){
			sockect = new Socket(host,port);
			sockect.setSoTimeout(timeOut);
		}
	}
    public Socket getSocket(){
    	return sockect;
    }
    
    
	@Override
	public boolean isLogined() {
		 boolean rs=false;
	     // Logged in needs an open socket and a nonzero id, which parseLoginID sets on a
	     // successful login.
	     if(sockect!=null && !sockect.isClosed() && id!=0){
	    	 rs=true;
	     }
		 return rs;
	}

	@Override
	public InputStream getInput() throws IOException {
		return sockect.getInputStream();
	}
    @Override
	public byte[] getResultByte() throws Exception{
    	 // Gathers chunks of up to 1024 bytes into rs; if the first chunk lacks the header marker,
    	 // the loop breaks and null is returned.
    	 int bufLen=0;
    	 byte[] rs=null;
    	 Command cmdDObj;
    	 do {
    		byte[] chunk=Utils.inputStreamToBtye(sockect.getInputStream(), 1024);
    		// bufLen 0 means this is the first chunk.
    		if(bufLen==0){
   	    	   // 首包须以包头标记开始
   	    	   if(chunk[0]==72 && chunk[1]==114 && chunk[2]==73 && chunk[3]==60){
   	    		   bufLen=chunk.length;
   	    		   rs=new byte[bufLen];
   	    		   System.arraycopy(chunk, 0, rs, 0, bufLen);
   	    	   }else{
   	    		   break;
   	    	   }
    		}else{
    	    	   // Grows rs by concatenation: with 1024 bytes held and a 300-byte chunk, rs
    	    	   // becomes 1324 bytes and bufLen 1324.
    	    	   byte[] held=new byte[bufLen];
    	    	   System.arraycopy(rs, 0, held, 0, bufLen);
    	    	   rs=new byte[bufLen+chunk.length];
    	    	   System.arraycopy(held, 0, rs, 0, bufLen);
    	    	   System.arraycopy(chunk, 0, rs, bufLen, chunk.length);
    	    	   bufLen+=chunk.length;
    	       }
    		 cmdDObj = new Command();
		 } while (cmdDObj.findPakageFinish(rs, rs.length)>0 );
    	 return rs;
    }
    
    @Override
	public byte[] getInByte() throws  Exception{
    	// Reads at most 2048 bytes in one call.
    	return Utils.inputStreamToBtye(
				sockect.getInputStream(), 2048);
    }
    @Override
    public void writeOutput()throws Exception {
    	Log.d(tag, "sendData="+Arrays.toString(commendByte));
    	// commendByte is the command prepared earlier by cmdLogin, cmdEquitLogin or
    	// composeCommand.
    	writeOutput(commendByte);
    }

    public void writeOutput(byte[] data) throws Exception {
    	 // Connects on demand, so the first write opens the socket.
    	 getConn();
    	 OutputStream output=sockect.getOutputStream();
    	 output.write(data);
    }
  
	/**
	 * 关闭socket
	 */
	public void closeSocket() {
		// id is cleared first, so isLogined is false even if close throws.
		id=0;
		if (sockect != null) {
			try {
				sockect.close();
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Nulled so that getConn creates a new socket on the next write.
		sockect=null;
	}
	public  boolean login()throws  Exception{
		// State 0 and no warning.
		return login(0,false);
	}
	public  boolean login(boolean showWarn)throws  Exception{
		return login(0,showWarn);
	}
	/**
	 * Sends the login built by cmdLogin(state) and treats reply state 0 as success.
	 */
	public  boolean login(int state,boolean showWarn)throws  Exception{
		boolean flag=false;
		cmdLogin(state);
		writeOutput();
		byte[] rs=getInByte();
		Command cmdDObj = new Command();
		CommandObject rsObj=new CommandObject();
         cmdDObj.unPakagetoObject(rs, rs.length,rsObj);
		if (rsObj.getState() == 0) {
			parseLoginID(rsObj.getData());
			flag = true;
		} else {
			// The text of the whole reply is kept in error, for callers that read getError.
			error=getStringInfo(rs);
			if(showWarn)Toast.makeText(IxtatorBaseApp.getAppContext(), error, Toast.LENGTH_LONG).show();
			closeSocket();
		}
		return flag;
	}
	/**
	 * Same flow as login, but a failure is shown as a notification instead of a toast.
	 */
	public  boolean loginWithErrorNotice(int state)throws  Exception{
		boolean flag=false;
		cmdLogin(state);
		writeOutput();
		byte[] rs=getInByte();
		Command cmdDObj = new Command();
		CommandObject rsObj=new CommandObject();
         cmdDObj.unPakagetoObject(rs, rs.length,rsObj);
		if (rsObj.getState() == 0) {
			parseLoginID(rsObj.getData());
			flag = true;
		} else {
			error=getStringInfo(rs);
			IxtatorBaseApp.showDefaultNotice(R.drawable.ic_launcher,error);
			closeSocket();
		}
		return flag;
	}
	/**
	 * The toast shows a fixed message, while the server's text is still stored in error.
	 */
	public boolean login(int state,String username, String userpwd,boolean showWarn)throws  Exception{
		boolean flag=false;
		cmdLogin(state,username, userpwd);
		writeOutput();
		byte[] rs=getInByte();
		Command cmdDObj = new Command();
		CommandObject rsObj=new CommandObject();
         cmdDObj.unPakagetoObject(rs, rs.length,rsObj);
		if (rsObj.getState() == 0) {
			parseLoginID(rsObj.getData());
			flag = true;
		} else {
			error=getStringInfo(rs);
			if(showWarn)Toast.makeText(IxtatorBaseApp.getAppContext(), "登录失败", Toast.LENGTH_LONG).show();
			closeSocket();
		}
		return flag;
	}

    @Override
	public boolean Equitlogin(int state,String username, String userpwd, String data, boolean showWarn) throws  Exception{
        boolean flag=false;
        cmdEquitLogin(state, username, userpwd, data);
        writeOutput();
        byte[] rs=getInByte();
		Command cmdDObj = new Command();
		CommandObject rsObj=new CommandObject();
        cmdDObj.unPakagetoObject(rs, rs.length,rsObj);
        if (rsObj.getState() == 0) {
            parseLoginID(rsObj.getData());
            flag = true;
        } else {
        	error=getStringInfo(rs);
        	if(showWarn)Toast.makeText(IxtatorBaseApp.getAppContext(), "登录失败", Toast.LENGTH_LONG).show();
			closeSocket();
        }
        return flag;
	}



}
