package com.ixtenor.zoom.codec;

/**
 * A single element collected at one locus by a {@link RunDecoder}.
 */
public class Element2 {
	public Element2(RunDecoder owner, boolean forward, byte type) {
		this.owner = owner;
		this.flag = forward;
		this.type = type;
		this.extra = Byte.MIN_VALUE;
	}

	public Element2(RunDecoder owner, boolean forward, byte type, byte extra) {
		this.owner = owner;
		this.flag = forward;
		this.type = type;
		this.extra = extra;
	}

	public Element2(RunDecoder owner, boolean forward, byte[] mismatch) {
		this.owner = owner;
		this.flag = forward;
		this.type = 3;
		this.data = mismatch;
	}
	
	public boolean flag;
	/** A base letter, or 2 for a deletion, 3 for an insertion, 4 for a read that continues past the locus. */
	public byte type;
	public byte extra;
	public byte[] data;
	
	final RunDecoder owner;
}
