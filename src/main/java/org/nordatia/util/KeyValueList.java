/*
 * An ordered list of key/value pairs that allows repeated keys and renders as (k->v, k2->v2).
 */
package org.nordatia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyValueList {
	private List<KeyValuePair> entries;
	
	/**
	 * Wraps each value in single quotes, so {id=42} yields id->'42'; pair order follows the map's
	 * key iteration.
	 */
	public KeyValueList(Map<String,String> map) {
		entries = new ArrayList<KeyValuePair>();
		for (String key : map.keySet()) {
			this.put(key, "'" + map.get(key) + "'");
		}
	}
	
	public KeyValueList() {
		entries = new ArrayList<KeyValuePair>();
	}
	
	public void put(String key, String value) {
		entries.add(new KeyValuePair(key, value));
	}
	
	public List<KeyValuePair> getEntries() {
		return entries;
	}
	
	public int size() {
		return entries.size();
	}
	
	public String toString() {
		StringBuilder result = new StringBuilder("(");
		for (KeyValuePair entry : entries) {
			result.append(entry.key).append("->").append(entry.value).append(", ");
		}
		// Drops the trailing separator; an empty list has none, lastIndexOf gives -1, and the
		// result is ().
		int last = result.lastIndexOf(", ");
		if (last > 0) {
			result.delete(last, result.length());
		}
		result.append(")");
		return result.toString();
	}
	
	public class KeyValuePair {
		public String key;
		public String value;
		
		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
