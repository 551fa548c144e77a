/*
 * Holds a static table of strings, each produced by a position-cycled XOR, and returns the fourth
 * entry through getString.
 */
package com.ixtenor.zoom;

public final class Strings {

	public static boolean enabled;

	private static final String[] values = { decode(""), decode(""), decode(""), decode("") };

    public static String getString() {
    	return values[3];
    }

	/** XOR-decodes a string with a fixed five-value key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every five characters, so character 7 uses the same mask as
			// character 2 (7 % 5 = 2).
			switch (i % 5) {
			case 0:
				mask = 99;
				break;
			case 1:
				mask = 19;
				break;
			case 2:
				mask = 55;
				break;
			case 3:
				mask = 50;
				break;
			default:
				mask = 34;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes equal decoded results share one instance.
		return new String(chars).intern();
	}
}
