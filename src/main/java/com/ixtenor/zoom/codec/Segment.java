/*
 * Represents a typed span of a line's positions, optionally carrying per-position bytes, with
 * constructors, slicing and copying. The type byte keeps a category in bits 4-6 (insert 16;
 * delete, skip and part 32-34) and a subtype in the low bits.
 */
package com.ixtenor.zoom.codec;

/**
 * A typed run of positions within a line, with optional data.
 */
public class Segment implements Cloneable {


    public static final Segment DEFAULT = new Segment(Segment.TYPE_MATCH, 1);

	public Segment() {
		this(TYPE_LOWRES);
	}

    public Segment(byte type) {
        this(type, 1);
    }

    public Segment(byte type, int length) {
		this(type, length, null);
	}

	public Segment(byte type, int length, byte[] data) {
		this.type = type;
		this.length = length;
		this.data = data;
	}

	/**
	 * The new segment shares the source's data array rather than copying it.
	 */
	public Segment(byte type, Segment source) {
		this.type = type;
		this.length = source.length;
		this.data = source.data;
	}

	public Segment copy() {
		try {
			Segment ret = (Segment) clone();
			// Duplicating data keeps the copy from sharing the byte array, which the shallow clone
			// would share.
			if (data != null)
				ret.data = data.clone();
			return ret;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public Segment head(int length) {
		return slice(0, length);
	}

	public Segment tail(int offset) {
		return slice(offset, length - offset);
	}

    public Segment slice(int offset, int length) {
        // Returns this same instance when the whole span is requested. Otherwise it copies the
        // range, so slice(2, 3) on five data bytes takes bytes 2 to 4.
        if (offset == 0 && length == this.length) return this;
        Segment ret = new Segment(type, length);
        if (data != null) {
            ret.data = new byte[length];
            System.arraycopy(data, offset, ret.data, 0, length);
        }
        return ret;
    }

	public byte getType() {
		// The 112 mask keeps only bits 4-6. Lowres, match, subsample and mismatch give 0, insert
		// gives 16, and delete, skip and part all give 32.
		return (byte) (type & 112);
	}

	public char getCode() {
		// Switches on the raw type so each subtype gets its own letter; any other value gives '?'.
		switch (type) {
		case TYPE_MATCH:
			return 'M';
		case TYPE_INSERT:
			return 'I';
		case TYPE_DELETE:
			return 'D';
		case TYPE_MISMATCH:
			return 'X';
		case TYPE_LOWRES:
			return 'L';
		case TYPE_PART:
			return 'P';
		case TYPE_SKIP:
			return 'S';
		case TYPE_SUBSAMPLE:
			return 'm';
		}
		return '?';
	}

	@Override
	public String toString() {
		// A length-1 mismatch with data "G" prints as "X1[G]".
		return this.getCode() + "" + length
				+ (data == null ? "" : "[" + new String(data) + "]");
	}

	public byte type;
	public int length;
	public byte[] data;

	public static final byte TYPE_LOWRES = 0;
	public static final byte TYPE_MATCH = 1;
	public static final byte TYPE_SUBSAMPLE = 2;
	public static final byte TYPE_MISMATCH = 3;
	public static final byte TYPE_INSERT = 16;
	public static final byte TYPE_DELETE = 32;
	public static final byte TYPE_SKIP = 33;
	public static final byte TYPE_PART = 34;
}
