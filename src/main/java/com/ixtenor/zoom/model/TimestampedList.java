/*
 * Collects text lines, each prefixed with the current epoch milliseconds and a separator; adding
 * and snapshotting lock the same list.
 */
package com.ixtenor.zoom.model;

import java.util.ArrayList;

public class TimestampedList extends ArrayList<String> {

	private static final String separator;

	// Decodes the obfuscated separator
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 29);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 38);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 13);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 100);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 56);
				break;
			}
		}
		separator = new String(chars).intern();
	}

	/**
	 * A line "x" added at time 1234 is stored as 1234, the separator, then x.
	 */
	public synchronized void addTimestamped(String line) {
		add(System.currentTimeMillis() + separator + line);
	}

	public synchronized String[] snapshot() {
		// Returns a new array, so later additions do not change a snapshot a caller already holds.
		return this.toArray(new String[this.size()]);
	}

}
