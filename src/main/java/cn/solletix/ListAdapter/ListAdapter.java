/*
 * Base list adapter backed by a BinList whose rows are HashMaps. Count, item and id all come from
 * the row position, while subclasses build row views; rowViews and para are left for them to use.
 */
package cn.solletix.ListAdapter;

import java.util.HashMap;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import cn.solletix.object.BinList;
import cn.solletix.object.BinMap;

/**
 * 以 BinList 为数据的列表适配器，每行一个 HashMap；getView 由子类实现
 */
public abstract class ListAdapter extends BaseAdapter {
	protected Activity activity;
	/** 已建的行视图：位置 -> View */
	protected HashMap<Integer, View> rowViews = new HashMap<Integer, View>();
	protected BinList list = new BinList();
	protected BinMap para;

	public ListAdapter(Activity activity) {
		this.activity = activity;
	}

	public ListAdapter(BinMap para, Activity activity) {
		this.para = para;
		this.activity = activity;
	}

	/**
	 * 使用调用者的列表对象（不复制），之后对它的修改直接反映在列表里
	 */
	public void setList(BinList list) {
		this.list = list;
	}

	/**
	 * 追加行
	 */
	public void appendItem(BinList items) {
		list.append(items);
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * @return 该行的 HashMap
	 */
	public Object getItem(int position) {
		// Returns the row's HashMap itself, not a copy; a position out of range throws from
		// ArrayList.get.
		return list.getItem().get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
