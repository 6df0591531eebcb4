/*
 * Holds app-wide static settings and helpers: it picks the server host and port for the current
 * network mode (LAN over Wi-Fi or public), stores string settings as serialized files keyed by
 * name, splits ';'-separated alarm records, keeps the channel names decoded from a device reply,
 * saves and loads images in the app files directory, and maps alarm-status codes to labels.
 * getHost and getPort both go through getNetKind, which forces public mode whenever Wi-Fi is off.
 * getHost also falls back to public mode when the saved host is not on the Wi-Fi subnet.
 * VideoClarity reads a stored clarity level to pick a stream resolution and header file.
 */
package cn.com.ixtator.skyeyesbase.comm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.solletix.data.SerializeFile;
import cn.solletix.net.NetworkProber;
import cn.solletix.object.BinMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class C {	
	private  static final String tag="C";

	//发布用	
	public static String host="";	
	public static int netKind=1;//1代表局域网，2代表公网

	public static String imei = "";
	public static String imsi = "";
	
	public static String version = "0.0";
	
	public static String apkPath ="/";
	public static String apkName="Hriv_C.apk";
	public static int apkSize=55;	
	
    /**
     * Filled by setVideoNameList with eight channel names and read by getVideoNameList.
     */
    public static ArrayList<String> videoNameList =new ArrayList<String>();
    
    public static  int permission = 3;
    
    /**
     * Toggles based on getNetKind rather than the raw field, so with Wi-Fi off the mode reads as 2
     * and flips to 1, but the next getNetKind call sets it back to 2.
     */
    public static void changeNetKind(){
    	if(C.getNetKind()==1){
    		C.setNetKind(2);
    	}else{
    		C.setNetKind(1);
    	}
    	Log.d(tag, "changeNetKind="+C.getNetKind());
    }
    
    public static void setNetKind(int kind){
    	netKind=kind;
    }
    
    public  static int getNetKind(){
    	
    	// Mutates the field as a side effect: once Wi-Fi is lost the mode becomes 2 and stays 2
    	// after Wi-Fi returns, until setNetKind or changeNetKind changes it.
    	if(!NetworkProber.isWifi(IxtatorBaseApp.getAppContext())){
    		netKind=2;
    	}
		
    	return netKind;
    }
    
    public static String getHost(){
    	
        if(C.getNetKind()==1){
           //获取wifi服务 
			String wifiIP = NetworkProber.getWifiIp(IxtatorBaseApp.getAppContext());
			Log.d(tag, "wifiIP="+wifiIP);
	    	host=C.getSerializeValue("host");	    	
	    	if(!"".equals(host) && (host.contains(wifiIP.substring(0,wifiIP.lastIndexOf("."))) || wifiIP.contains("192.168.99."))){
	    		Log.d(tag, "host="+host);
	    		return host;
	    	}
        }
    	// Reached in public mode or when the saved host fails the check; it returns whatever host
    	// holds, which is the stored value in the LAN case, else the last value assigned.
    	setNetKind(2);
    	Log.d(tag, "host="+host);
    	return host;
    }
    
    public  static int getPort(){
    	int rsInt;
    	// getNetKind may switch the mode to 2 here, so a LAN port is only returned while on Wi-Fi.
    	if(C.getNetKind()==2){
			rsInt=4012;
		}else{
			rsInt=8888;
		}
    	
    	return rsInt;
    }
    
    /**
	 * 保存序列化文件
	 * @param key
	 * @param value
	 */
    public  static void saveSerialFile(String key,String value){
    	
    	// The old file is removed first so saveObject writes a fresh file for the key.
    	if(isSerializeFileExist(key))
    		SerializeFile.deleteFile(IxtatorBaseApp.getAppContext(),key);    	
		SerializeFile.saveObject(IxtatorBaseApp.getAppContext(),key,value);
	}
    
    /**
	 * 删除序列化文件
	 * 
	 * @param key
	 */
	public static void deleteSerialFile(String key) {
		
		if (isSerializeFileExist(key))
			SerializeFile.deleteFile(IxtatorBaseApp.getAppContext(), key);	
	}
	
	/**
	 * 获取序列化文件的值
	 * @param key
	 * @return
	 */
	public static String getSerializeValue(String key){
		String rs="";
		// A missing file yields "" rather than null.
		if(isSerializeFileExist(key)){
    		rs=(String)SerializeFile.readObject(IxtatorBaseApp.getAppContext(), key);
    	}
		return rs;
	}
	
	public static String getSerializeValue(String key,String defaultValue){
		String rs=getSerializeValue(key);		
		// An empty stored string counts as missing, so the default also replaces a saved "".
		if("".equals(rs))
			rs=defaultValue;
		return rs;
	}
	
	/**
	 * 判断序列化文件是否存在
	 * @param filename
	 * @return
	 */
	public static boolean isSerializeFileExist(String filename){
		return SerializeFile.isFileExist(IxtatorBaseApp
				.getAppContext(), filename);
	}
	
	/**
     * 是否忽略用户交互 
     * @return
     */
    public static boolean isSkipInteraction(){
    	return  true;
    }

    /**
     * 是否跳转到下一个页面
     * @param activity 当前页面
     * @param intent 将要跳转的页面
     * @return
     */
    public static boolean isSkipInteraction(Activity activity,Intent intent){
    	// isSkipInteraction() returns true, so this always starts the intent and returns true.
    	boolean flag=isSkipInteraction();
    	if(flag){
    		activity.startActivity(intent);
    	}
		return flag;
    }
    
	/**
	 * 获取网络警报图片
	 * 
	 * @param id
	 * @return
	 */
	public static String getAlarmImageName(String id) {
		return getAlarmImageName(id, 0, 0);
	}

	/**
	 * 获取网络警报图片
	 * 
	 * @param id
	 * @param w
	 * @param h
	 * @return
	 */
	public static String getAlarmImageName(String id, int w, int h) {
		String rs = "";
		// Only both zero gives the bare id; for example ("7", 320, 240) gives "7#320#240", and
		// ("7", 0, 240) gives "7#0#240".
		if (w == 0 && h == 0) {
			rs = String
					.format("%s", id);
		} else {
			rs = String.format("%s#%d#%d", id, w, h);
		}
		return rs;
	}
	
	//rs：19760101110525;D;202111100012;???;??;024;153;-;
	public static String[] splitRecord(String rs) {
		return rs.split(";");
	}
	public static  String getAlarmListItem(String rs){
		String[] rsArr= splitRecord(rs);
		// Returns the third field of the record; a record with fewer than three fields throws
		// ArrayIndexOutOfBoundsException.
		return String.format("%s",rsArr[2]);
	}
	
	/**
	 * nameByte must hold at least 128 bytes, read as eight fixed 16-byte slots, or arraycopy
	 * throws. The list is cleared first, so names from an earlier call never remain.
	 */
	public static void setVideoNameList(byte[] nameByte){
		
    	videoNameList.clear();
    	Log.d(tag, Arrays.toString(nameByte));
		for(int i=0;i<128;i+=16){		
			byte sname[] = new byte[16];
			System.arraycopy(nameByte, i, sname, 0, 16);			
			try {
				// NUL padding is stripped from each slot and the "[N]" marker is replaced before
				// storing.
				videoNameList.add(new String(sname,"UTF-8").replace("\0", "").replace("[N]", "[出入]"));	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}
    }
	
	/**
	 * 得到通道列表
	 * @param i
	 * @return
	 */
	public static String getVideoNameList(int i){
		// Index is zero-based; with no decoded name, i = 0 falls back to "通道1".
		String rs="通道"+(i+1);
		if(i<videoNameList.size()){
			rs=videoNameList.get(i);
		}			
		return rs;
	}
	
	 public static void saveBitmap(Bitmap bitmap,String filename) {
	    	
	        String path  = IxtatorBaseApp.getAppContext()
	        		.getApplicationContext().getFilesDir().getAbsolutePath();
	        Log.i(tag, path);
	        // save the byte to the file system    
	       File dir=new File(path);
            // Creates the files directory if needed before the file is opened.
            dir.mkdirs();
	       File file = new File(path, filename);
	       try {           
	            FileOutputStream out = new FileOutputStream(file);
	            
	            // Written as JPEG at quality 100; any failure is only printed, so the caller is
	            // not told the save failed.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	            out.flush();
	            out.close();
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }   
			
	    }
   
	 public static Drawable readBitmap(String filename){
     	Drawable  drawable=null;
    	
    	File file =new File(IxtatorBaseApp.getAppContext()
        		.getApplicationContext().getFilesDir().getAbsolutePath(),filename);
		// Returns null when no such file exists.
		if (file.isFile()) {   	
	    	try {
							System.gc();
							BitmapFactory.Options o = new BitmapFactory.Options();				 
							// First pass reads only the image size, so no pixels are decoded yet.
							o.inJustDecodeBounds = true;
							FileInputStream in = new FileInputStream(file);
							BitmapFactory.decodeStream(in, null, o);
							in.close();
							int scale = 1;
							// Doubles the sample size while both halved sides stay at least 400;
							// for 1600x1200, scale 1 gives 800 and 600, so scale becomes 2, then
							// 400 and 300 stop it, decoding at 800x600.
							while (o.outWidth / scale / 2 >= 400 && o.outHeight / scale / 2 >= 400) {
								scale *= 2;
							} 					 
							BitmapFactory.Options o2 = new BitmapFactory.Options();
							o2.inSampleSize = scale;
							in = new FileInputStream(file);
							Bitmap	bitmap =BitmapFactory.decodeStream(in, null, o2); 	
							in.close();
							drawable=new BitmapDrawable(bitmap);
							
						
	    	} catch (IOException e) {
				 // On a read error the file is loaded again through Drawable.createFromPath
				 // without downsampling.
				 drawable = Drawable.createFromPath(IxtatorBaseApp.getAppContext()
	    		.getApplicationContext().getFilesDir().getAbsolutePath()+"/"+filename);
			}
			
		}
		
		return drawable;
	 }
	 
	 
		/**
		 * Builds a new map on every call, so each lookup below constructs it again.
		 */
		public static BinMap getAlarmStatusClass() {
			BinMap para = new BinMap();
			para.put("0", "手动布防");
			para.put("1", "自动布防");
			para.put("2", "天眼托管");
			para.put("3", "临时撤防");
			para.put("4", "延时布防");
			para.put("5", "手动撤防");
			return para;
		}
		
		/**
		 * 字典输出
		 * @param code
		 */
		public static String dicOutAlarmStatus(String code){
			String rs="";
			// Unknown codes yield "".
			if(getAlarmStatusClass().containsKey(code)){
				rs= getAlarmStatusClass().getValue(code).toString();
			}
			return rs;
		}
		
		
		/**
		 * 字典输入
		 * @param name
		 * @return
		 */
		public static String dicInAlarmStatus(String name){
			Log.i(tag, "name="+name);
			// Reverse lookup from a label back to its code.
			return getAlarmStatusClass().getKey(name).toString();
		}
		
		/**
		 * Holds the stream resolution chosen from the stored clarity level.
		 */
		public static class VideoClarity{
			public String getBootFile() {
				return bootFile;
			}
			
			public int getWidth() {
				return width;
			}
			
			public int getHeight() {
				return height;
			}
			
			public int getId() {
				return id;
			}

			/**
			 * Replaced on every instance() call, so each call returns a freshly built object.
			 */
			private static VideoClarity obj;
			
			private VideoClarity(){}		
			
			//搜索清晰度
			private  int id;			
			//搜索清晰度头文件			
			private  String bootFile;			
			//搜索清晰度宽
			private int width;
			//搜索清晰度高
			private int height; 
			
			/**
			 * 获取清晰度
			 * @return
			 */
			public static VideoClarity instance(){
				obj= new VideoClarity();
				
				// The stored value defaults to "1" when absent or empty, so an unset level selects
				// the 352x288 case.
				String temp = C.getSerializeValue("videoclarty", "1");	
				
				if(temp!=""){
					videoClarity=Integer.parseInt(temp);
				}
				
				// Level 0 selects 176x144, level 2 selects 704x576, and any other number falls to
				// the default with id 1.
				switch (videoClarity) {
				case 0:	{
					obj.id=0;
					obj.bootFile="head176144.264";
					obj.width=176;
					obj.height=144;
					
					}
					break;
				case 2:{
					obj.id=2;
					obj.bootFile="head704576.264";
					obj.width=704;
					obj.height=576;
                 }
					break;
				default://CIF					
					{obj.id=1;
					 obj.bootFile="head.264";
				     obj.width=352;
			    	 obj.height=288;
					}
					break;
				}				
				return obj;
			}
			
			
		}
		
		/**
		 * instance() overwrites this from the stored value before each switch, so its initial 0
		 * only matters if nothing is parsed.
		 */
		private static int videoClarity=0; //0:qcif 1: cif 2: 4cif 默认0:QCIF
		
		
}
