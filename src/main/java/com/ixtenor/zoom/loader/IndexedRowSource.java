/*
 * Serves rows from a named line cache in which each line is a comma-separated record; parseRow
 * splits it into a Segment and a SequenceRecord and turns them into a Delta through buildRow. The
 * lines are sorted by the segment's line and then its column, which the binary search in
 * lowerBound requires; spanFor, seek, unionRange and countIn all use it to turn a window into a
 * range of line numbers. collectHits caches the rows for the last window, linkDuplicates pairs
 * cached rows end to start, and findAll and findFirst look rows up by source or target start. Each
 * Delta's owner is a Resolution handle that the resolve methods read back.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.io.LineCache;
import com.ixtenor.zoom.reader.io.LineCacheRegistry;
import com.ixtenor.zoom.reader.sample.HexCodec;
import com.ixtenor.zoom.reader.sample.LocusKey;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.segment.SegmentKey;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexedRowSource extends AbstractRowSource {

	/**
	 * Project that supplies the references and is matched by identity (!=) in findAll and
	 * findFirst.
	 */
	private Project source;
	private String name;
	private LineCache index;
	/**
	 * Window whose rows are currently held in rows; collectHits reuses the list while the clamped
	 * window equals it.
	 */
	private Span cursor;
	private List<Delta> rows;
	/**
	 * Half-open range of line numbers set by seek and consumed by next.
	 */
	private int begin;
	private int end;
	/**
	 * Map from a target start to its line number, built on the first findFirst call and not
	 * rebuilt after that.
	 */
	private Map<Integer, Integer> rowIndex;

	public IndexedRowSource(Project source, String name) {
		cursor = new Span();
		this.source = source;
		this.name = name;
		index = LineCacheRegistry.getCache(name);
	}

	@Override
	protected FileList openStream() {
		return (source.getReferences());
	}

	@Override
	public int estimateCount() throws IOException {
		Delta row = parseRow(index.getLineCount() - 1);
		return (row == null ? 0 : resolveTarget(row.getOwner()).getLine() + 1);
	}

	@Override
	public Span unionRange(Span window) throws IOException {
		// Start comes from the column of the first matching row and end from the last row's column
		// plus 286; null when no row matches.
		Span span = spanFor(window);
		if (Span.isNullOrEmpty(span))
			return null;
		int start = resolveTarget(parseRow(span.getStart()).getOwner()).getColumn();
		int end = resolveTarget(parseRow(span.last()).getOwner()).getColumn() + 286;
		return new Span(window.getIndex(), start, end);
	}

	@Override
	public int countIn(Span window) throws IOException {
		Span span = spanFor(window);
		return Span.isPresent(span)?span.length():0;
	}

	@Override
	public List<Delta> collectHits(Span window) throws IOException {
		int jit = QueryList.counter;
		window = clampSpan(window);
		if (cursor.equals(window)) {
			return rows;
		}

		rows = new ArrayList(countIn(window));
		Span result = spanFor(window);

		if (Span.isPresent(result)) {
			for (int i = result.getStart(); i < result.getEnd(); i++) {
				rows.add(parseRow(i));
				if (jit != 0) {
					return(rows);
				}
			}
		}

		cursor = window;
		return rows;
	}

	@Override
	public void linkDuplicates() throws IOException {
		int jit = QueryList.counter;

		Map<Integer, Integer> table = new HashMap();
		int i = 0;
		while (true) {
			if (i < rows.size()) {
				Delta delta;
				delta = rows.get(i);
				table.put(resolveSource(delta.getOwner()).getStart(), i);
				i++;

				if (jit != 0) {
					break;
				}
				continue;
			}
			i = 0;
			break;
		}

		while (i < rows.size()) {
			Delta result = rows.get(i);
			if (result.getBaseLength() < 0 || jit != 0) {
				int end = resolveSource(result.getOwner()).getEnd();
				// Rows whose source end is zero or negative are not linked.
				if (end > 0) {
					Integer other = table.get(end);
					if (other != null) {
						int j = other.intValue();
						Delta partner = rows.get(j);
						result.setBaseLength(j);
						partner.setBaseLength(i);
					}
				}
			}
			i++;
			if (jit != 0) {
				break;
			}
		}
	}

	@Override
	public void seek(Span window) throws IOException {
		if (Span.isNullOrEmpty(window)) {
			begin = lowerBound(window.getIndex(), Integer.MIN_VALUE);
			end = lowerBound(window.getIndex() + 1, Integer.MIN_VALUE);
			if (QueryList.counter == 0) {
				return;
			}
		}
		begin = lowerBound(window.getIndex(), window.getStart());
		end = lowerBound(window.getIndex(), window.getEnd());
	}

	@Override
	public Delta next() throws IOException {
		// Returns null once the range from seek is used up; each call parses one line and advances
		// begin.
		if (begin >= end) {
			return null;
		}
		return parseRow(begin++);
	}

	@Override
	public SequenceRecord resolveSource(Token ref) {
		return ((Resolution)ref).getSource();
	}

	@Override
	public Segment resolveTarget(Token ref) {
		return ((Resolution)ref).getTarget();
	}

	@Override
	public LocusKey resolveSpan(Token ref) {
		Resolution handle = (Resolution)ref;
		return new LocusKey(source, handle.getSource().getStart());
	}

	@Override
	public SegmentKey resolveRef(Token ref) {
		Resolution handle = (Resolution)ref;
		return new SegmentKey(source, name, handle.getTarget().getStart());
	}

	@Override
	public List<Delta> findAll(LocusKey key) throws IOException {
		int jit = QueryList.counter;
		if (source != key.getSequence()) {
			return null;
		}
		int i = key.getPosition();
		List result = new ArrayList();
		int j = 0;
		do {
			Delta row = parseRow(j);
			if (row != null) {
				if (resolveSource(row.getOwner()).getStart() == i) {
					result.add(row);
				}
				j++;
			} else {
				break;
			}
		} while (jit == 0);
		return result;
	}

	@Override
	public Delta findFirst(SegmentKey ref) throws IOException {
		int jit = QueryList.counter;
		if (source != ref.getSource() || !name.equals(ref.getName())) {
			return null;
		}
		// When two lines share a target start, the later line overwrites the earlier one in the
		// index.
		if (rowIndex == null) {
			rowIndex = new HashMap();
			int i = 0;
			do {
				Delta row = parseRow(i);
				if (row != null) {
					rowIndex.put(resolveTarget(row.getOwner()).getStart(), i);
					i++;
				} else {
					break;
				}
			} while (jit == 0);
		}

		Integer j = rowIndex.get(ref.getIndex());
		if (j == null) {
			return null;
		}
		return parseRow(j.intValue());
	}

	private Span spanFor(Span window) throws IOException {
		// Without bounds the window uses the extreme int values, so it spans every row on its
		// index.
		int begin = lowerBound(window.getIndex(), window.isNotEmpty() ? window.getStart() : Integer.MIN_VALUE);
		int end = lowerBound(window.getIndex(), window.isNotEmpty() ? window.getEnd() : Integer.MAX_VALUE);
		return new Span(begin, end);
	}

	// Binary search for the first row at or after the given line and column.
	private int lowerBound(int i, int y) throws IOException {
		int jit = QueryList.counter;
		// Rows are compared by (line, column). With rows (0,5), (1,3), (1,9), (2,0),
		// lowerBound(1,4) first probes 2 and sets max to 2, then probes 1 and sets min to 2, so it
		// returns 2.
		int min = 0;
		int max = index.getLineCount();
		while (min < max) {
			int j = (min + max) / 2;
			if (jit != 0) {
				return( j);
			}
			Delta row = parseRow(j);
			// A blank line is treated as past the target, so the search moves left.
			if (row == null) {
				max = j;
				if (jit == 0) {
					continue;
				}
			}
			Segment result = resolveTarget(row.getOwner());
			if (result.getLine() > i || (result.getLine() == i && result.getColumn() > y)) {
				max = j;
				if (jit == 0) {
					continue;
				}
			}
			if (result.getLine() < i || (result.getLine() == i && result.getColumn() < y)) {
				min = j + 1;
				if (jit == 0) {
					continue;
				}
			}
			// An exact match also moves max down, so the first equal row is found.
			max = j;
			if (jit != 0) {
				break;
			}
		}
		return min;
	}

	// Parses one comma-separated index line into a row.
	private Delta parseRow(int i) throws IOException {
		String extra = index.getLine(i);
		if (ZoomUtils.isBlank(extra)) {
			return null;
		}

		// The fields are, in order: start, end, line, column, flags, width, height, offset,
		// weight, rank, level, payload and extra, the same order Segment.toString writes. Then
		// come the record's start, end, flags, comment and bases. A missing or non-numeric
		// required field throws.
		String[] tokens = extra.split(",");
		int j = 0;

		Segment capture = new Segment();
		capture.setStart(Integer.parseInt(tokens[(j++)]));
		capture.setEnd(Integer.parseInt(tokens[(j++)]));
		capture.setLine(Integer.parseInt(tokens[(j++)]));
		capture.setColumn(Integer.parseInt(tokens[(j++)]));
		capture.setFlags(Integer.parseInt(tokens[(j++)]));
		capture.setWidth(Integer.parseInt(tokens[(j++)]));
		capture.setHeight(Integer.parseInt(tokens[(j++)]));
		capture.setOffset(Integer.parseInt(tokens[(j++)]));
		capture.setWeight(Double.parseDouble(tokens[(j++)]));
		capture.setRank(Integer.parseInt(tokens[(j++)]));
		capture.setLevel(Integer.parseInt(tokens[(j++)]));
		String key = tokens[(j++)];
		capture.setPayload(ZoomUtils.isNotBlank(key) ? key.getBytes() : null);
		key = tokens[(j++)];
		capture.setExtra(ZoomUtils.isNotBlank(key) ? key.getBytes() : null);
		SequenceRecord record = new SequenceRecord();
		record.setStart(Integer.parseInt(tokens[(j++)]));
		record.setEnd(Integer.parseInt(tokens[(j++)]));
		record.setFlags(Integer.parseInt(tokens[(j++)]));
		extra = tokens[(j++)];
		record.setComment(ZoomUtils.isNotBlank(extra) ? extra : null);
		record.setBases(tokens[(j++)].getBytes());
		// String.split drops trailing empty fields, so the mask and extra fields are read only
		// when present.
		extra = j < tokens.length ? tokens[(j++)] : null;
		// The mask is hex-decoded only when the record's flags say it has one; otherwise it stays
		// null even if the field exists.
		record.setMask(record.hasMask() ? HexCodec.decode(extra) : null);
		extra = j < tokens.length ? tokens[(j++)] : null;
		// Extra text is hex-decoded when the record has the extra flag; otherwise its raw bytes
		// are stored.
		if (ZoomUtils.isNotBlank(extra)) {
			if (record.hasExtra()) {
				record.setExtra(HexCodec.decode(extra));
				if (QueryList.counter != 0) {
					record.replaceExtra(extra.getBytes());
				}
			} else {
				record.replaceExtra(extra.getBytes());
			}
		}
		Delta result = buildRow(record, capture);
		result.setOwner(wrapHandle(record, capture));
		return result;
	}

	private Token wrapHandle(SequenceRecord observation, Segment capture) {
		Resolution result = new Resolution();
		result.setSource(observation);
		result.setTarget(capture);
		return result;
	}
}
