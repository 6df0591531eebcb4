/*
 * Runs one socket request at a time on a worker thread and reports the outcome to an
 * IProcessControl callback through an Android Handler. A caller invokes requst, which stores the
 * request kind, arguments and flags in fields and starts a new Thread over this object. run then
 * either logs in, when the client is not logged in and login is needed, or has the client compose
 * a command, writes it, reads until Command.unPakage accepts a reply, and checks its codes.
 * Results, timeouts and other exceptions are posted through response, with what set to the
 * request's ordinal or to cmdError's ordinal.
 */
package cn.com.ixtator.skyeyesbase.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.ixtator.skyeyesbase.comm.IxtatorBaseApp;
import cn.com.ixtator.skyeyesbase.model.ASocketApp.REQUST;
import cn.com.ixtator.skyeyescommand.Command;

import java.net.SocketTimeoutException;

public class RequstThread implements Runnable{
	private Handler handler;
	private ASocketApp client;
	private IProcessControl processObj;
	private Command cmdObj;
	private boolean isNeedLogin;
	private Object[] msg;
	/**
	 * currentRequest is non-null only while a request is in flight; requst keeps the last kind
	 * even after the result is posted.
	 */
	private REQUST requst,currentRequest;
	private boolean isString;
	private static final String tag="RequstThread";
	public RequstThread(IProcessControl processObj){
		// Uses the socket client that IxtatorBaseApp creates.
		this(processObj,IxtatorBaseApp.createSocketClient());
		
	}
	public RequstThread(IProcessControl processObj,ASocketApp client){
		this.processObj=processObj;
		this.client=client;
		// A no-argument Handler binds to the Looper of the constructing thread, so the constructor
		// must run on a thread that has one, such as the main thread.
		this.handler=new ProcessHandler();
		cmdObj=new Command();
	}
	/**
	 * Clears currentRequest first so a request can be sent again once a result has come back.
	 * Sends the message through handler, so the callback runs on the thread that built this
	 * object, and the worker thread ends after it.
	 */
	public void response(int what,Object data){
		currentRequest=null;
		handler.sendMessage(handler.obtainMessage(what,data));
	}
	public class ProcessHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// With no callback set, the message is dropped.
			if(processObj!=null)processObj.handler(msg);
		}
	}
	public void requst(REQUST requst,Object[] msg){
		// Defaults are isNeedLogin true and isString true.
		requst(requst,msg,true);
	}
	public void requst(REQUST requst,Object[] msg,boolean isNeedLogin){
		requst(requst,msg,isNeedLogin,true);
	}
	public void requst(REQUST requst,Object[] msg,boolean isNeedLogin,boolean isString){
		// One request at a time: the fields and the client are shared, so any request while one
		// is pending is refused.
		if(currentRequest!=null){
			// A request while one is pending gets cmdSysError through handler, and nothing is
			// sent; the pending one stays current.
			handler.sendMessage(handler.obtainMessage(REQUST.cmdSysError.ordinal(),"请不要重复操作"));
		}else{
			currentRequest=requst;
			this.isNeedLogin=isNeedLogin;
			this.requst=requst;
			this.msg=msg;
			this.isString=isString;
			new Thread(this).start();
		}
	}
	public void run() {
		Log.d(tag,"cmd="+requst.toString());
		System.out.println("发到服务器的请求："+requst.toString());
		try{
			// With isNeedLogin false, the request goes straight to composing even when not logged
			// in.
			if(!client.isLogined() && isNeedLogin){
				if(requst==REQUST.cmdLogin){
					// msg must hold at least two elements, username then password; each is turned
					// into text, so a null becomes "null" and a short array ends in the generic
					// exception branch.
					if(client.login(0, msg[0]+"", msg[1]+"", false)){
						response(requst.ordinal(),"登录成功");
					}else{
						closeSocket();
						Log.d(tag,requst + "操作失败=" + client.getError());
						System.out.println(requst + "操作失败=" + client.getError());
						response(REQUST.cmdError.ordinal(),client.getError());
					}
				}else if(requst==REQUST.cmdEquitLogin){
					// Needs a third element in msg, passed as the extra data.
					if(client.Equitlogin(0, msg[0]+"", msg[1]+"", msg[2]+"", false)){
						response(requst.ordinal(),"登录成功");
					}else{
						closeSocket();
						Log.d(tag,requst + "操作失败=" + client.getError());
						System.out.println(requst + "操作失败=" + client.getError());
						response(REQUST.cmdError.ordinal(),client.getError());
					}
				}else{
					// Any other request kind while logged out fails without touching the socket.
					Log.d(tag,requst + "操作失败=请先进行登录");
					System.out.println(requst + "操作失败=请先进行登录");
					response(REQUST.cmdError.ordinal(),"请先进行登录");
				}
			}else{
				StringBuffer data=new StringBuffer();
				// composeCommand returns the request kind when it built the command; any other
				// value means failure, with the reason written into data.
				if(process(data)==requst){
					client.writeOutput();
					// Keeps reading from the client until cmdObj accepts a complete package.
					while (!cmdObj.unPakage(client.getInByte())) {
						System.out.println("返回数据不够");
					}
					// The payload is decoded as UTF-8 even for byte results, so the text is ready
					// if the reply reports an error.
					String rs=new String(cmdObj.getData(),"utf-8");
					// Success needs both command and state to be 0; for example, state 1 closes
					// the socket and posts the payload text as cmdError.
					if(cmdObj.getCommand()==0 && cmdObj.getState()==0){
						if(isString){
							System.out.println("正常结果="+requst+"="+rs);
							response(requst.ordinal(),rs);
						}else{
							System.out.println("正常的数据结果");
							// With isString false, the raw payload bytes are posted instead of
							// text.
							response(requst.ordinal(),cmdObj.getData());
						}
					}else{
						closeSocket();
						System.out.println(requst+"操作失败="+rs);
						response(REQUST.cmdError.ordinal(),rs);
					}
				}else{
					Log.d(tag,requst+"操作失败="+data);
					System.out.println(requst+"操作失败="+data);
					response(REQUST.cmdError.ordinal(),data.toString());
				}
			}
		}catch (SocketTimeoutException e) {
			// Timeouts get a network message; any other exception gets the generic
			// connection-failure message.
			response(REQUST.cmdError.ordinal(),"连接超时，请检查网络连接");
		} catch (Exception e) {
			e.printStackTrace();
			response(REQUST.cmdError.ordinal(),"连接服务器失败");
			Log.d(tag,requst + "=操作失败=>" + e.toString());
		}
	}
	public REQUST process(StringBuffer data){
		// The client reads the fields set by requst and writes failure text into data.
		return client.composeCommand(requst, msg, data);
	}
	
    public void closeSocket(){
    	if(client!=null)client.closeSocket(); 
	}
	/**
	 * The callback receives a Message whose what is a REQUST ordinal and whose obj is a String or
	 * the payload bytes.
	 */
	public interface IProcessControl{
	     public void handler(Message msg);
    }
}
