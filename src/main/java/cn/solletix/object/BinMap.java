/*
 * Insertion-ordered, string-keyed map wrapper whose values can be read by key or by insertion
 * index.
 */
package cn.solletix.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 有序键值表
 */
public class BinMap {
	private LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object getValue(String key) {
		return map.get(key);
	}

	public Object getValue(int index) {
		// Copies all values into a new list on each call; an index out of range throws.
		return new ArrayList<Object>(map.values()).get(index);
	}

	/**
	 * @return 第一个值为 value 的键，没有则 null
	 */
	public Object getKey(Object value) {
		// Keys are scanned in insertion order, so the earliest matching key wins.
		for (String key : map.keySet()) {
			if (map.get(key).equals(value))
				return key;
		}
		return null;
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}
}
