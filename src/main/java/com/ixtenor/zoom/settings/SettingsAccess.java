/*
 * Keeps one shared PropertyStore behind static synchronized getters and setters; class
 * initialization first seeds one key with the home directory unless that key is already set.
 */
package com.ixtenor.zoom.settings;

import com.ixtenor.zoom.model.ZoomUtils;

public class SettingsAccess {
	public static synchronized String getSetting(String name) {
		return store.getString(name);
	}

	public static synchronized void setSetting(String name, String value) {
		store.setProperty(name, value);
	}

	private static PropertyStore store = new PropertyStore();

	static {
		store.setIfAbsent(decode("\u0015y&&\u0019\u001Dq'"), ZoomUtils.getHomeDir());
	}

	// xor-masked string constants, keyed by position
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 55;
					break;
			}
			// Each char is XORed with a key picked by its index mod 5, so index 6 reuses the
			// second key.
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
