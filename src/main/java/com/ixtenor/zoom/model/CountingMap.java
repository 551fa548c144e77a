/*
 * Keeps a running integer total per key; absent keys count as zero.
 */
package com.ixtenor.zoom.model;

import java.util.HashMap;

public class CountingMap<V> extends HashMap<V, Integer> {

	public void increment(V key) {
		this.add(key, 1);
	}

	public void add(V key, int value) {
		Integer count = super.get(key);
		// First add stores the value as given, e.g. add(k, 3) gives 3.
		if (count == null) {
			this.put(key, value);
			return;
		}
		this.put(key, count + value);
	}

	public int getCount(V key) {
		return super.getOrDefault(key, 0);
	}

}
