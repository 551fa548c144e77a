/*
 * Stand-in for the licence library's Codec and its licence server (the maker's library cannot be had).
 * It always refuses: encode (send a licence request file) and decode (install a licence key) answer
 * REFUSED and never 0, so no request, key, setting or date passes the licence check.
 */
package com.ixtenor.codec.core;

public class Codec {
	/** The code of every answer; the licence wizard's failure card shows it with NAME. */
	public static final int REFUSED = 5;

	public static String NAME = " (licence server stand-in: every request is refused)";

	public Codec(int mode, String target) {
	}

	public int encode(String requestPath) {
		return REFUSED;
	}

	public int decode(String key) {
		return REFUSED;
	}
}
