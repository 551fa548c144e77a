package com.ixtenor.zoom.codec;

/**
 * Supplies deltas one at a time; RunDecoder reads a null result as the end of input.
 */
public interface SegmentProvider {
	public Delta nextSegment();
}
