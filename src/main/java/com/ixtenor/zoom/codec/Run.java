package com.ixtenor.zoom.codec;

/**
 * One consensus call at a line index, as collected by a {@link RunDecoder}.
 */
public class Run {
	public Run(int index, int depth, int count, byte type) {
		this(index, depth, count, type, (byte) 0);
	}

	public Run(int index, int depth, int count, byte type, byte base) {
		this.index = index;
		this.depth = depth;
		this.count = count;
		this.type = type;
		this.base = base;
	}

	public void setInsert(int insertDepth, String insert) {
		this.insertDepth = insertDepth;
		this.insert = insert;
	}

	public int index;
	/** Base and deletion votes at the index. */
	public int depth;
	/** Votes for the called type. */
	public int count;
	/** A {@link Segment} type code. */
	public byte type;
	public byte base;
	/** The most frequent inserted bases after the index, or null. */
	public String insert;
	public int insertDepth;
}
