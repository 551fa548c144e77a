package com.ixtenor.zoom.codec;

/**
 * A single element collected at one locus by a {@link RunDecoder}.
 */
public class LocusElement {
	public LocusElement(RunDecoder owner, boolean forward, byte type) {
		this.owner = owner;
		this.forward = forward;
		this.type = type;
		this.quality = Byte.MIN_VALUE;
	}

	public LocusElement(RunDecoder owner, boolean forward, byte type, byte quality) {
		this.owner = owner;
		this.forward = forward;
		this.type = type;
		this.quality = quality;
	}

	public LocusElement(RunDecoder owner, boolean forward, byte[] inserted) {
		this.owner = owner;
		this.forward = forward;
		this.type = 3;
		this.data = inserted;
	}
	
	public boolean forward;
	/** A base letter, or 2 for a deletion, 3 for an insertion, 4 for a read that continues past the locus. */
	public byte type;
	public byte quality;
	public byte[] data;
	
	final RunDecoder owner;
}
