/*
 * Keeps the channels parsed from a record string and maps a list index, curIndex, to a device
 * channel number, which setCurIndex passes on through setChannel. addMenu turns the same list into
 * the rows of dataList, so setChannelName has to run before addMenu for the list to have any rows.
 */
package cn.com.ixtator.skyeyesbase;

import android.util.Log;

import cn.solletix.object.BinList;
import cn.com.ixtator.skyeyesbase.comm.C;

import java.util.ArrayList;

public abstract class RVSMultiActivity extends RVCActivity{
	private static final String tag = "RVSMultiActivity";
	/**
	 * 单个通道类
	 *   
	 */
	public class VideoChannel{
		/**
		 * 绝对序号，主要用于反向传输等
		 */
		private int NO;
		/**
		 * 通道的名称
		 */
		private String channelName;
		
		public VideoChannel(int NO, String channelName) {
			super();
			this.NO = NO;
			// An empty name becomes a label numbered from 1, so NO 0 gets "通道1".
			this.channelName = "".equals(channelName) ? "通道" + (NO + 1):channelName;
		}
		
		public int getNO() {
			return NO;
		}
		
		public String getChannelName() {
			return channelName;
		}
	}
	
	private ArrayList<VideoChannel> channelList = new ArrayList<VideoChannel>();
	
	/**
	 * 多通道统一核心变量
	 */
	public int getCurIndex() {
		return curIndex;
	}
	
	public void setChannelName(String channelStr) {
		channelList.clear();
		String[] channelArray = C.splitRecord(channelStr);
		for (int i = 0; i < channelArray.length; i++) {
			String temp = channelArray[i];
			// Skipped records still use up their position i, so NO keeps the record position while
			// the list index does not. For records A, B[KEEP] and C, the list holds NO 0 and NO 2,
			// and index 1 maps to channel 2.
			if (!temp.contains("[KEEP]")) {
				temp = temp.replace("[N]", "【出入】");
				channelList.add(new VideoChannel(i, temp));
			}
		}
	}
	
	public VideoChannel getVideoChannel(int index) {
		return channelList.get(index);
	}
	
	/**
	 * 动态指定为某通道
	 * @param channelNO
	 */
	public void setCurChannel(int channelNO) {
		for (int i = 0; i < channelList.size(); i++) {
			if (channelList.get(i).getNO() == channelNO) {
				setCurIndex(i);
				return;
			}
		}
		// An unknown number is only logged and leaves the current index unchanged.
		Log.e(tag, "超出可用通道总数setCurChannel=" + channelNO);
	}
	
	/**
	 * 获得指定通道index
	 * @param channelNO
	 */
	public int getCurIndexByChannel(int channelNO) {
		for (int i = 0; i < channelList.size(); i++) {
			if (channelList.get(i).getNO() == channelNO) {
				// Besides returning the index, this also makes it current; an unknown number
				// returns 0 without changing the current index.
				setCurIndex(i);
				return i;
			}
		}
		Log.e(tag, "超出可用通道总数getCurIndexByChannel=" + channelNO);
		return 0;
	}
	
	
	/**
	 * 计算通道
	 * @param index
	 */
	private int curIndex = 0;
	public void setCurIndex(int index) {
		if (channelList != null) {
			// Only an index below the list size is taken; a larger one is logged and the channel
			// stays as it was.
			if (index < channelList.size()) {
				this.curIndex = index;
				// setChannel also records the previous channel as OldChannel.
				setChannel(channelList.get(curIndex).getNO());
			}else{
				Log.e(tag, "index大于视频通道总数");
			}
		}
	}
	
	/**
	 * 获取可用通道总数
	 * @return
	 */
	protected int getChannelCount(){
		if (channelList == null) {
			Log.d(tag, "channelList:为空");
			return 0;
		}else{
			return channelList.size();
		}
	}
	/**
	 *可变数组，直接显示到列表
	 * 
	 */
	protected BinList dataList=new BinList();
	

	
	protected void addMenu(){
		for(int i=0;i<getChannelCount();i++){
			VideoChannel videoChannel=channelList.get(i);
			dataList.put(false,"name",videoChannel.getChannelName());
			dataList.put(true,"id",videoChannel.getNO()+"");
			// 视频截图的本地文件名
			dataList.put(true, "img", equitID+ "video" + videoChannel.getNO()+ ".jpg");
		}
	}
	
}
