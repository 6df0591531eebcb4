/*
 * List of rows, each a String-to-Object HashMap. put with a boolean builds rows field by field:
 * false starts a row and true adds to the last one. put with an int writes to a fixed row, padding
 * with empty rows.
 */
package cn.solletix.object;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行列表：每行一个 HashMap
 */
public class BinList {
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	/**
	 * @param append false 新起一行，true 加到最后一行
	 */
	public void put(boolean append, String key, Object value) {
		// Appending to an empty list still opens a first row.
		if (!append || items.isEmpty())
			items.add(new HashMap<String, Object>());
		put(items.size() - 1, key, value);
	}

	/**
	 * 写入第 row 行，行数不足时补空行
	 */
	public void put(int row, String key, Object value) {
		// Example: on an empty list, put(2, k, v) adds three rows and writes only into the third.
		while (items.size() <= row)
			items.add(new HashMap<String, Object>());
		items.get(row).put(key, value);
	}

	public Object getValue(int row, String key) {
		return items.get(row).get(key);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	public boolean containsKey(String key) {
		for (HashMap<String, Object> item : items) {
			if (item.containsKey(key))
				return true;
		}
		return false;
	}

	/**
	 * Returns the live list, so changes made through it show in this BinList.
	 */
	public ArrayList<HashMap<String, Object>> getItem() {
		return items;
	}

	/**
	 * 追加另一列表的行
	 */
	public void append(BinList list) {
		// Rows are shared with the other list, not copied.
		items.addAll(list.getItem());
	}
}
