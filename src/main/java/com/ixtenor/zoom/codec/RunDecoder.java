package com.ixtenor.zoom.codec;

import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.sample.Complement;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.settings.SettingsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Decodes the segments of a {@link Scan} into a {@link Delta}. Implements a
 * counting algorithm to select the most likely base at each locus.
 */
public class RunDecoder {

	public RunDecoder(Scan source) {
		this(source, null);
	}

	public RunDecoder(Scan source, SegmentProvider provider) {
		this.source = source;
		this.provider = provider;
	}

	/**
	 * Decodes a line.
	 */
	public Delta decode(int line) throws IOException, InterruptedException {
		source.setLimit(line);
		pending = source.next();
		if (pending == null)
			return new Delta();
		
		setProvider(new ProviderAdapter(this));
		return decodeRow(line, getLastIndex(pending));
	}

	/**
	 * Builds the delta of a row, one run per index, starting at index.
	 */
	private Delta decodeRow(int line, int index)
			throws IOException,
			InterruptedException {
		Delta delta = new Delta();
		delta.setOffset(index);

		// Calculate output segment at each index

		initBuckets(index);

		matches = new ArrayList<>();

		Run run;
		for (int i = index; (run = collectRun(i)) != null; i++) {

			if (run.type == Segment.TYPE_LOWRES) {
				int base = Character.toUpperCase(source.readByte(line, i));
				if (run.base == base) {
					run.type = run.count >= threshold ? Segment.TYPE_MATCH
							: Segment.TYPE_SUBSAMPLE;
					if (Delta.flag) run.type = Segment.TYPE_MISMATCH;
				} else {
					run.type = Segment.TYPE_MISMATCH;
				}
			}

			delta.append(run.type == Segment.TYPE_MISMATCH ? new Segment(
					run.type, 1, new byte[] { run.base }) : new Segment(run.type));

			if (run.insert != null) 
				delta.append(new Segment(Segment.TYPE_INSERT, run.insert.length(), run.insert.getBytes()));

			if (run.type == Segment.TYPE_MISMATCH && run.depth >= 3 || run.type == Segment.TYPE_DELETE && run.depth >= 3 || run.insert != null && run.insertDepth >= 3)
				matches.add(run);

			if (i % 1000 == 0)
				ZoomUtils.checkInterrupted();
		}

		return delta;
	}

	protected int getLastIndex(Delta p) {
		return p == null ? 0 : p.getOffset() - 1;
	}

	protected void initBuckets(int index) {
		buckets = new List[512];
		for (int i = 0; i < 512; i++)
			buckets[i] = new ArrayList<LocusElement>();
		counts = new int[256];
		maxIndex = Integer.MAX_VALUE;
		lookahead = provider.nextSegment();
		if (lookahead == null)
			updateMaxIndex(index);
	}

	/**
	 * Tallies the elements collected at index into a run and empties the bucket.
	 */
	protected Run collectRun(int index) throws IOException {
		List<LocusElement> bucket = fetchEntries(index);
		if (bucket == null)
			return null;

		counts['G'] = counts['T'] = counts['C'] = counts['A'] = counts['N'] = 0;

		int deletes = 0;
		int inserts = 0;
		int continuations = 0;
		for (Iterator<LocusElement> i = bucket.iterator(); i.hasNext();) {
			LocusElement e = i.next();
			if (e.type == 2)
				deletes++;
			else if (e.type == 3)
				inserts++;
			else if (e.type == 4)
				continuations++;
			else 
				counts[e.type]++;
		}

		int total = counts['A'] + counts['C'] + counts['G'] + counts['T'] + counts['N'];

		Run run;
		if (deletes > total) {
			run = new Run(index, total + deletes, deletes, Segment.TYPE_DELETE);

		} else {
			int max = 0;
			char base = 0;
			if (max < counts['A']) {
				base = 'A';
				max = counts['A'];
			}
			if (max < counts['C']) {
				base = 'C';
				max = counts['C'];
			}
			if (max < counts['G']) {
				base = 'G';
				max = counts['G'];
			}
			if (max < counts['T']) {
				base = 'T';
				max = counts['T'];
			}
			if (max <= 0) {
				run = new Run(index, total + deletes, 0, Segment.TYPE_SKIP);
			} else {
				run  = new Run(index, total + deletes, max, Segment.TYPE_LOWRES, (byte) base);
			}
		}

		// Check for Inserts

		if (inserts > continuations) {
			Map<String, Integer> counts = new HashMap<>();
			for (Iterator<LocusElement> i = bucket.iterator(); i.hasNext();) {
				LocusElement e = i.next();
				if (e.type == 3) {
					String s = new String(e.data);
					Integer c = counts.get(s);
					if (c == null)
						counts.put(s, 1);
					else
						counts.put(s, c + 1);
				}
			}

			String bestInsert = null;
			int max = 0;

			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				if (e.getValue() > max) {
					max = e.getValue();
					bestInsert = e.getKey();
				}
			}

			run.setInsert(inserts + continuations, bestInsert);
		}

		bucket.clear();

		return run;
	}

	/**
	 * Pulls the bucket for the requested index from the buckets.
	 */
	protected List<LocusElement> fetchEntries(int index) throws IOException {

		// if beyond last segment, return null

		if (index > maxIndex)
			return null;

		assert lookahead == null || lookahead.getOffset() > index;

		// Spread every segment starting right after index over the buckets
		while (lookahead != null && lookahead.getOffset() == index + 1) {
			SequenceRecord record = source.resolveSource(lookahead.getOwner());
			com.ixtenor.zoom.segment.Segment alignment = source.resolveTarget(lookahead.getOwner());
			byte[] bases = record.isColorSpace() ? alignment.getPayload() : record.getBases();
			byte[] scores = record.getMask();

			if (record.isColorSpace() && scores != null) {
				for (int i = 0; i < bases.length && i + 1 < scores.length; i++)
					scores[i] = (byte) ((scores[i] + scores[i + 1]) / 2);
			}

			boolean forward = true;
			if (alignment.isRight()) {
				forward = false;
				bases = Complement.reverseComplement(bases);
				if (scores != null) {
					for (int i = 0; i < bases.length / 2; i++) {
						byte temp = scores[i];
						scores[i] = scores[bases.length - 1 - i];
						scores[bases.length - 1 - i] = temp;
					}
				}
			}

			int k = 0;
			int start = lookahead.getOffset();

			for (Segment op : lookahead.getOps()) {
				switch (op.getType()) {
				case 0: // base level
					for (int l = 0; l < op.length; l++)
						buckets[(start + l + 512) % 512].add(new LocusElement(this, forward,
								(byte) Character.toUpperCase(bases[k + l]),
								scores != null ? scores[k + l] : (byte) -128));
					for (int l = 0; l < op.length - 1; l++)
						buckets[(start + l + 512) % 512].add(new LocusElement(this, forward, (byte) 4));
					k += op.length;
					start += op.length;
					break;
				case 16: // insert, kept with the previous column
					byte[] inserted = new byte[op.length];
					System.arraycopy(bases, k, inserted, 0, op.length);
					buckets[(start - 1 + 512) % 512].add(new LocusElement(this, forward, inserted));
					k += op.length;
					break;
				case 32: // delete
					for (int l = 0; l < op.length; l++)
						buckets[(start + l + 512) % 512].add(new LocusElement(this, forward, (byte) 2));
					start += op.length;
					break;
				default:
					assert false;
				}
			}

			lookahead = provider.nextSegment();
			if (lookahead == null)
				updateMaxIndex(index);
		}

		return buckets[(index + 512) % 512];
	}

	/**
	 * Updates maxIndex assuming that index is the current row.
	 */
	private void updateMaxIndex(int index) {
		// decrement maxIndex until we hit the highest entry
		for (maxIndex = index + 512 - 1; maxIndex >= index
				&& buckets[(maxIndex + 512) % 512].size() <= 0; maxIndex--)
			;
	}

	public void setProvider(SegmentProvider provider) {
		this.provider = provider;
	}

	protected Scan source;
	protected SegmentProvider provider;
    protected Delta pending;

	/** Minimum count at which a consensus base becomes a full match. */
	private int threshold = SettingsManager.getInt(key);

	/**
	 * Ring of per-locus element buckets, indexed modulo 512.
	 */

	private List<LocusElement>[] buckets;
	protected int[] counts;

	protected Delta lookahead;

	private int maxIndex;

	private List<Run> matches;
	
	private static final String key = decode("\u007fw\u001fOzrk\u0004O1hp\u0003Yltw\u001dX");

	/** XOR-decodes a string with a fixed five-value key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 28;
				break;
			case 1:
				mask = 24;
				break;
			case 2:
				mask = 113;
				break;
			case 3:
				mask = 60;
				break;
			default:
				mask = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
