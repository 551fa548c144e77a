/*
 * Holds the thirteen per-row fields that IndexedRowSource.parseRow reads from an index line. Bit
 * tests over flags and the static partnerOf helper support it, and toString writes the same fields
 * comma-separated in parseRow's order.
 */
package com.ixtenor.zoom.segment;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;

public class Segment {

	private int start;
	private int end;
	private int line;
	private int column;
	private int flags;
	private int width;
	private int height;
	private int offset;
	private double weight;
	private int rank;
	private int level;
	private byte[] payload;
	private byte[] extra;
	/**
	 * Static field shared by all instances; it is read by toString and written by
	 * SegmentKey.hashCode.
	 */
	public static int counter;

	public Segment() {
	}

	@Override
	public String toString() {
		// Null payload and extra become empty fields, and byte arrays become strings in the
		// default charset. When counter is nonzero, each call also increments TreeNode.counter.
		int check = counter;
		String result = "";

		result = "" + start + "," + end + "," + line + "," + column + "," + flags + "," + width + "," + height + "," + offset + "," + weight + "," + rank + "," + level + "," + (payload != null ? new String(payload) : "") + "," + (extra != null ? new String(extra) : "");

		if (check != 0) {
			TreeNode.counter++;
		}
		return result;
	}

	/**
	 * Bit 1 set means left; isRight is its complement, so each segment is one or the other.
	 */
	public boolean isLeft() {
		return ZoomUtils.hasBits(flags, 1);
	}

	public boolean isRight() {
		return !isLeft();
	}

	public boolean isPinned() {
		return ZoomUtils.hasBits(flags, 2);
	}

	public boolean isHidden() {
		return ZoomUtils.hasBits(flags, 4);
	}

	/**
	 * Pairs odd ids with the next even one: 5 gives 6 and 6 gives 5; 0 gives -1.
	 */
	public static int partnerOf(int id) {
		return ((id & 1) == 1 ? id + 1 : id - 1);
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getExtra() {
		return extra;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}
}
