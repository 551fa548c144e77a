/*
 * Provides shared row-source behaviour for a Scan. Block names, ranges and raw bytes are delegated
 * to a MultiFileSequence that is opened on first use from the subclass's openStream() and then
 * reused. A single window Span holds the current position: seekTo resets it to a bare index, and
 * rangeAt, hitsAt and setLimit pass it on to the subclass hooks unionRange, collectHits and seek.
 * clampSpan trims a window to its index's range, and buildRow turns a parsed record and its
 * segment into a Delta of op segments.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.fasta.MultiFileSequence;
import com.ixtenor.zoom.fasta.SequenceCache;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;
import java.io.IOException;
import java.util.List;

abstract public class AbstractRowSource implements Scan {

	/**
	 * Opaque value kept for callers through getPayload and setPayload; nothing in this class reads
	 * it.
	 */
	private Object tag;
	/**
	 * Current position written by seekTo and read by the readCurrent and applyCurrent methods;
	 * clampSpan calls rangeAt, which also replaces it.
	 */
	private Span window;
	/**
	 * Null until getDescriptor first succeeds, then reused for the life of this object.
	 */
	private MultiFileSequence cachedDescriptor;

	abstract protected FileList openStream();

	@Override
	public Object getPayload() {
		return tag;
	}

	@Override
	public void setPayload(Object tag) {
		this.tag = tag;
	}

	@Override
	public int getBlockCount() throws IOException, InterruptedException {
		return getDescriptor().getNames().length;
	}

	@Override
	public String[] getNames() throws IOException, InterruptedException {
		return getDescriptor().getNames();
	}

	@Override
	public Span[] getRanges() throws IOException, InterruptedException {
		return getDescriptor().getIntervals();
	}

	@Override
	public byte[] readSpan(Span span) throws IOException, InterruptedException {
		return getDescriptor().readRange(span);
	}

	@Override
	public byte readByte(int row, int column) throws IOException, InterruptedException {
		return getDescriptor().readByte(row, column);
	}

	/**
	 * Replaces the window with a span at the given index whose start and end are both zero, so it
	 * carries no column bounds of its own.
	 */
	public void seekTo(int index) {
		window = new Span(index, 0, 0);
	}

	@Override
	public Span rangeAt(int index) throws IOException {
		seekTo(index);
		return readCurrentSpan();
	}

	public Span readCurrentSpan() throws IOException {
		return unionRange(window);
	}

	@Override
	public List<Delta> hitsAt(int index) throws IOException {
		seekTo(index);
		return readCurrentRows();
	}

	public List<Delta> readCurrentRows() throws IOException {
		return collectHits(window);
	}

	@Override
	public void setLimit(int index) throws IOException {
		seekTo(index);
		applyCurrent();
	}

	public void applyCurrent() throws IOException {
		seek(window);
	}

	/**
	 * Returns the window unchanged when its index is outside 0 to estimateCount() minus 1. It
	 * collapses to a zero span when the item has no range, when the window is empty, or when the
	 * window covers the whole item; otherwise it returns the overlap.
	 */
	protected Span clampSpan(Span window) throws IOException {
		int index = window.getIndex();
		if (index < 0 || index >= estimateCount()) {
			return window;
		}
		Span itemSpan = rangeAt(index);
		if (Span.isNullOrEmpty(itemSpan)) {
			return new Span(index, 0, 0);
		}
		if (!window.isNotEmpty() || (window.getStart() <= itemSpan.getStart() && window.getEnd() >= itemSpan.getEnd())) {
			return new Span(index, 0, 0);
		}
		// Example: a window of 10 to 50 over an item spanning 20 to 80 yields the index with 20 to
		// 50.
		return new Span(index, Math.max(window.getStart(), itemSpan.getStart()), Math.min(window.getEnd(), itemSpan.getEnd()));
	}

	/**
	 * The Delta starts at the capture's column; ops are (code, count) segments. A left capture
	 * lists its width run before its height run, while a right capture mirrors that, putting the
	 * remainder first. Example with QueryList.counter zero, length 100, width 10, height 5, pinned
	 * and left: ops (0,10), (16,5), (0,85), then return.
	 */
	protected Delta buildRow(SequenceRecord record, Segment capture) {
		int jit = QueryList.counter;

		Delta result = new Delta();
		result.setOffset(capture.getColumn());
		List ops = result.getOps();
		// A colour-space record contributes one base fewer than its stored bases.
		int length = record.isColorSpace() ? record.getBases().length - 1 : record.getBases().length;

		if (capture.isLeft()) {
			if (capture.getHeight() > 0) {
				if (capture.isPinned()) {
					ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, capture.getWidth()));
					ops.add(new com.ixtenor.zoom.codec.Segment((byte)16, capture.getHeight()));
					ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, length - capture.getWidth() - capture.getHeight()));
					if (jit == 0) {
						return(result);
					}

					TreeNode.counter++;
				}
				ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, capture.getWidth()));
				ops.add(new com.ixtenor.zoom.codec.Segment((byte)32, capture.getHeight()));
				ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, length - capture.getWidth()));
				if (jit == 0) {
					return(result);
				}
			}
			ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, length));
			if (jit == 0) {
				return(result);
			}
		}
		// Right captures, and left captures once the earlier block falls through, use the mirrored
		// order below.
		if (capture.getHeight() > 0) {
			if (capture.isPinned()) {
				ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, length - capture.getWidth() - capture.getHeight()));
				ops.add(new com.ixtenor.zoom.codec.Segment((byte)16, capture.getHeight()));
				ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, capture.getWidth()));
				if (jit == 0) {
					return(result);
				}
			}
			ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, length - capture.getWidth()));
			ops.add(new com.ixtenor.zoom.codec.Segment((byte)32, capture.getHeight()));
			ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, capture.getWidth()));
			if (jit == 0) {
				return(result);
			}
		}
		// A capture with no height yields one op covering the whole length.
		ops.add(new com.ixtenor.zoom.codec.Segment((byte)0, length));
		return result;
	}

	/**
	 * openStream is asked for files only while the cache is null, so later calls return the same
	 * descriptor.
	 */
	private MultiFileSequence getDescriptor() throws IOException, InterruptedException {
		if (cachedDescriptor == null) {
			cachedDescriptor = SequenceCache.open(openStream());
		}
		return cachedDescriptor;
	}
}
