/*
 * Turns aligned read segments into per-position calls. collectRun spreads each segment's bases,
 * deletions, insertions and neighbour votes into a ring of 512 candidate lists, keyed by reference
 * position modulo 512. It then tallies the list for the requested index into a Run. initBuckets
 * must run first, because it allocates the ring and the counts and fetches the first lookahead
 * segment. Segments are loaded one position ahead of the index being collected, and once the
 * provider is empty, lastIndex caps the positions that still hold votes.
 */
package com.ixtenor.zoom.decode;

import com.ixtenor.zoom.codec.RunDecoder;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.reader.sample.Complement;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.codec.Run;

import java.io.IOException;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViterbiDecoder extends RunDecoder {

	/**
	 * Prior for the case where both competing types are errors. In chooseBase it adds
	 * 10*log10(0.003), about -25.2, to that case's score.
	 */
	private float errorRate = (float) 0.003;
	/**
	 * Ring buffer of candidate lists, where position p uses slot p mod 512. A vote must land
	 * within 511 positions of the index being collected, or it shares a slot with another
	 * position.
	 */
	private List<BaseCandidate> candidates[];
	/**
	 * Highest position that can still hold votes. It stays at Integer.MAX_VALUE while segments
	 * remain, so collectRun never stops early.
	 */
	private int	lastIndex;
	
	public ViterbiDecoder(Scan scan) {
		super(scan);
	}
	
	/**
	 * Builds one Phred-like quality per read position. Without a mask, every position gets 40. In
	 * colour space, each value is the mean of the mask value and the one before it, so the mask
	 * 20,30 gives 20,25.
	 */
	private float[] buildQualities(SequenceRecord rec, Segment seg) {
		
		byte[] qv = rec.getMask();
		float[] qualities;
		
		if (qv == null) {
			
			qualities = new float[rec.getBases().length];
			
			for (int i = 0; i < qualities.length; i++) {
				
				qualities[i] =  40;
			}
		}
		else {
			
			qualities = new float[qv.length];
			
			if (rec.isColorSpace()) {

				qualities = new float[qv.length];
				// The first position has no predecessor, so it keeps its own mask value.
				qualities[0] = qv[0];
				
				for (int i = 1; i < qualities.length; i++) {
					
					qualities[i] = (qv[i] + qv[i-1]) / 2.0f;
				}
			}
			else {
				
				for (int i = 0; i < qualities.length; i++) {
					
					qualities[i] = qv[i];
				}
			}
			
			// Reversed to line up with the payload, which collectRun reverse-complements for right
			// segments.
			if (seg.isRight()) {
				
				float[] reversed = new float[qualities.length];
				
				for (int i = 0; i < reversed.length; i++) {
					
					reversed[i] = qualities[qualities.length - i - 1];
				}				
				
				return reversed;
			}
		}
		
		return qualities;
	}
	
	/**
	 * Decides which of two candidate types to call, comparing the evidence for each
	 * against the other and against the chance that both come from random errors.
	 */
	private byte chooseBase(byte type1, int count1, byte type2, int count2, List<BaseCandidate> bucket) {
		
		float runningProbReal = 0;
		float runningProbFake = 0;
		float t1 = 0;
		float t2 = 0;
		
		float finalBaseProb = 0;
		byte finalBase = type1;
		
		// Without a competing type, keep the first one.
		if (count2 == 0) {
		
			return type1;
		}
		
		// For each type1 vote, its cost counts against the case where type2 is real. The
		// log-probability that the vote is correct, 10*log10(1-10^(-cost/10)), counts toward type1
		// being real. For example, cost 20 adds about -0.04. type2 votes are scored the same way
		// with the roles swapped.
		for (BaseCandidate candidate : bucket) {
			
			if (candidate.type == type1) {

				runningProbFake -= candidate.cost;
				
				// A cost of 0 would make the logarithm's argument 0 and the term minus infinity,
				// so such votes add nothing here.
				if (candidate.cost > 0) {
					
					runningProbReal += (float) (10 * Math.log10(1 - Math.pow(10, -candidate.cost / 10)));
				}
			}
			
			if (candidate.type == type2) {

				runningProbReal -= candidate.cost;

				if (candidate.cost > 0) {
					
					runningProbFake += 10 * Math.log10(1 - Math.pow(10, -candidate.cost / 10));
				}
			}
		}

		// Score for a true mixture: each of the count1+count2 votes draws one of two types (-3.01
		// each), plus the error prior. For 4 votes, this is -12.04 - 25.23, about -37.3.
		float finalFakeProb = (float) (-10 * (count1 + count2) * Math.log10(2) + 10 * Math.log10(errorRate));
		
		// If the probability is equal, go with type1.
		finalBaseProb = runningProbReal;
		
		if (runningProbFake > finalBaseProb) {
			
			finalBase = type2;
			finalBaseProb = runningProbFake;
		}

		if (finalFakeProb > finalBaseProb) {

			// Deletions (2) and insertions (3) have no ambiguity code, so type1 is kept as called.
			if (type1 == 2 || type2 == 2) {
				
				finalBase = type1;
			}
			else if (type1 == 3) {
				
				finalBase = 3;
			}
			else {

				// Both types are plain letters here, so the mixture is reported as their ambiguity
				// letter.
				finalBase = new IupacCode(type1, type2).getCode();
			}
		}
		
		return finalBase;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initBuckets(int start) {

		// Slots are indexed by position modulo 512, so this size must match every % 512 below.
		candidates = new List[512];
		
		for (int i = 0; i < 512; i++) {			
			
			candidates[i] = new ArrayList<BaseCandidate>();
		}
		
		// Indexed directly by the candidate's type byte, such as counts['A'].
		counts = new int[256];
		
		lastIndex = Integer.MAX_VALUE;
		
		lookahead = provider.nextSegment();
		
		if (lookahead == null) {
			
			// With no segments at all, the bound can be set at once from start.
			updateLastIndex(start);
		}
	}
	
	// Moves lastIndex back to the last non-empty bucket at or after latest.
	private void updateLastIndex(int latest) {
		
		// Scans back from the far end of the ring window. For example, if latest is 100 and only
		// bucket 105 has votes, the scan goes from 611 down to 105. If every bucket is empty, it
		// ends at latest-1, so collectRun(latest) returns null.
		lastIndex = latest + 512 - 1;

		while (lastIndex >= latest && candidates[(lastIndex + 512) % 512].size() <= 0) {
			
			lastIndex -= 1;
		}		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Run collectRun(int index) throws IOException {
		
		// Returning null past the last voted position tells the caller that decoding is finished.
		if (index > lastIndex) {
			
			return null;
		}

		assert lookahead == null || lookahead.getOffset() > index;
		
		// A segment starting at index+1 is loaded now because an opening insertion votes on the
		// slot before its start, which is this index.
		while (lookahead != null && lookahead.getOffset() == index + 1) {
			
			SequenceRecord rec = source.resolveSource(lookahead.getOwner());
			Segment seg = source.resolveTarget(lookahead.getOwner());
			
			// Colour-space reads take their letters from the segment payload, and other reads from
			// the record's bases.
			byte[] payload = (rec.isColorSpace()) ? seg.getPayload() : rec.getBases();
			
			float[] qualities = buildQualities(rec, seg);

			if (seg.isRight()) {
			
				payload = Complement.reverseComplement(payload);
			}
			
			// offset walks read bases and qualities, while page walks reference positions. Each
			// operation advances one, the other or both.
			int offset = 0;
			int page = index + 1;
			int limit = payload.length;
			
			for (com.ixtenor.zoom.codec.Segment encoded : lookahead.getOps()) {
				
				switch (encoded.getType()) {
					
					// Insert
					case 16:
						
						byte[] ins = new byte[encoded.length];
						
						System.arraycopy(payload, offset, ins, 0, encoded.length);

						float inaccuracy = 0;
						
						for (int i = 0; i < ins.length; i++) {
							
							inaccuracy += qualities[offset + i];
						}
						
						inaccuracy /= ins.length;
						
						// An insertion uses read bases but no reference position. It votes on the
						// position before page, with the mean quality of its bases as cost, so
						// qualities 30,20 give 25.
						candidates[(page - 1 + 512) % 512].add(new BaseCandidate(this, (byte) 3, ins, inaccuracy));

						offset += encoded.length;
						
						break;

					// Deletion
					case 32:

						// offset does not advance here. Every deleted position therefore uses the
						// mean of the qualities at offset and offset+1, or the last quality at the
						// end of the read.
						for (int i = 0; i < encoded.length; i++) {
				
							if (offset < qualities.length - 1) {
								
								candidates[(page + i + 512) % 512].add(new BaseCandidate(this, (byte) 2, (qualities[offset] + qualities[offset + 1]) / 2));	
							}
							else {
								
								candidates[(page + i + 512) % 512].add(new BaseCandidate(this, (byte) 2, qualities[offset]));									
							}
						}
						
						page += encoded.length;
						
						break;
				
					// Bases
					case 00:
				
						for (int i = 0; i < encoded.length; i++) {
							
							// Upper-cased so that lower-case letters are tallied under
							// counts['A'], counts['C'] and so on.
							byte b = (byte) Character.toUpperCase(payload[offset + i]);
							
							candidates[(page + i + 512) % 512].add(new BaseCandidate(this, b, (qualities[offset + i])));						
						}
						
						// Heterozygous candidates between neighbouring bases
						for (int i = 0; i < encoded.length - 1; i++) {
							
							if (offset + i + 1 < limit) {
							
								candidates[(page + i + 512) % 512].add(new BaseCandidate(this, (byte) 4, (qualities[offset + i] + qualities[offset + i + 1]) / 2));
							}
							else {
								
								candidates[(page + i + 512) % 512].add(new BaseCandidate(this, (byte) 4, (qualities[offset + i])));
							}
						}
						
						offset += encoded.length;
						page += encoded.length;
						
						break;
						
					default:
						assert false;
				}
			}
			
			lookahead = provider.nextSegment();
			
			if (lookahead == null) {
				
				// When the provider runs dry, the bound is set from the current index so later
				// calls can stop.
				updateLastIndex(index);
			}
		}

		List<BaseCandidate> votes = candidates[(index + 512) % 512];
		
		int dcount = 0;
		int icount = 0;
		int bcount = 0;
		
		// Only the five letters are reset, since only they are read below.
		counts['N'] = counts['T'] = counts['G'] = counts['C'] = counts['A'] = 0;
		
		for (BaseCandidate candidate : votes) {
			
			switch (candidate.type) {
			
				// Deletion
				case 2:
					dcount += 1;
					break;
					
				// Insert
				case 3:
					icount += 1;
					break;
					
				// Heterozygous
				case 4:
					bcount += 1;
					break;
					
				default:
					counts[candidate.type] += 1;
					break;
			}
		}
		
		int homCount = counts['A'] + counts['C'] + counts['G'] + counts['T'] + counts['N'];
		
		// With no base or deletion votes, the position is skipped. Insert votes, if any, are still
		// attached to the skip run.
		if (dcount <= 0 && homCount <= 0) {

			Run hom = new Run(index, homCount + dcount, 0, com.ixtenor.zoom.codec.Segment.TYPE_SKIP);
			
			if (icount <= 0) {

				votes.clear();
				
				return hom;				
			}
			
			Map<String,Integer> map = new HashMap<String, Integer>();
			
			for (BaseCandidate candidate : votes) {
				
				if (candidate.type == 3) {
					
					String bases = new String(candidate.bases);
					Integer count = map.get(bases);
					
					if (count == null) {
						
						map.put(bases, new Integer(1));
					}
					else {
						
						map.put(bases, new Integer(count + 1));
					}
				}
			}
			
			int max = 0;
			
			String key = null;
			
			// Picks the most frequent inserted string. Ties go to whichever entry the HashMap
			// iterates first, and the map defines no order.
			for (Map.Entry<String,Integer> entry : map.entrySet()) {
				
				if (entry.getValue() > max) {
					
					max = entry.getValue();
					key = entry.getKey();
				}
			}
			
			hom.setInsert(icount + bcount, key);
			
			votes.clear();
			
			return hom;
		}
		
		int best;
		int bests;
		int second;
		int seconds;
		
		// Finds the best and second-highest vote counts among deletion and the five letters. Ties
		// keep the earlier type, and when counts['A'] equals dcount the deletion leads. For
		// example, with A=3, C=5 and T=1, the result is best C(5) and second A(3).
		if (counts['A'] > dcount) {
			
			best = 'A';
			bests = counts['A'];
			
			if (dcount > 0) {
				
				second = 2;
				seconds = dcount;
			}
			else {
				
				second = 0;
				seconds = 0;
			}
		}
		else {
			
			best = 2;
			bests = dcount;
			
			second = 'A';
			seconds = counts['A'];
		}
		
		if (counts['C'] > bests) {
			
			// The old best drops to second, and the previous second is discarded.
			second = best;
			seconds = bests;

			best = 'C';
			bests = counts['C'];
		}
		else if (counts['C'] > seconds) {
			
			second = 'C';
			seconds = counts['C'];
		}
		
		if (counts['T'] > bests) {
			
			second = best;
			seconds = bests;

			best = 'T';
			bests = counts['T'];
		}
		else if (counts['T'] > seconds) {
			
			second = 'T';
			seconds = counts['T'];
		}
		
		if (counts['G'] > bests) {
			
			second = best;
			seconds = bests;
			
			best = 'G';
			bests = counts['G'];
		}
		else if (counts['G'] > seconds) {
			
			second = 'G';
			seconds = counts['G'];
		}
		
		if (counts['N'] > bests) {
			
			second = best;
			seconds = bests;
			
			best = 'N';
			bests = counts['N'];
		}
		else if (counts['N'] > seconds) {
			
			second = 'N';
			seconds = counts['N'];
		}
		
		// Returns best, second or their ambiguity letter, depending on which scores highest in
		// chooseBase.
		byte base = chooseBase((byte) best, bests, (byte) second, seconds, votes);
		
		Run run;
		
		if (base == 2) {
			
			run = new Run(index, homCount + dcount, dcount, com.ixtenor.zoom.codec.Segment.TYPE_DELETE);
		}
		else {
			
			// Support is the chosen letter's own count, or both counts when an ambiguity letter
			// was called.
			run = new Run(index, homCount + dcount, base == best ? bests : base == second ? seconds : bests + seconds, com.ixtenor.zoom.codec.Segment.TYPE_LOWRES, base);
		}
		
		if (icount > 0) {
 
			byte btype;

			// The larger of the insert and heterozygous counts goes first, because chooseBase
			// keeps its first type when there is no competitor or on a tie.
			if (icount > bcount) {
				
				btype = chooseBase((byte) 3, icount, (byte) 4, bcount, votes);
			}
			else {
				
				btype = chooseBase((byte) 4, bcount, (byte) 3, icount, votes);
			}
			
			if (btype == 3) {
				
				Map<String,Integer> map = new HashMap<String, Integer>();
				
				for (BaseCandidate candidate : votes) {
					
					if (candidate.type == 3) {
						
						String bases = new String(candidate.bases);
						Integer count = map.get(bases);
						
						if (count == null) {
							
							map.put(bases, new Integer(1));
						}
						else {
							
							map.put(bases, new Integer(count + 1));
						}
					}
				}
				
				int max = 0;
				
				String key = null;
				
				for (Map.Entry<String,Integer> entry : map.entrySet()) {
					
					if (entry.getValue() > max) {
						
						max = entry.getValue();
						key = entry.getKey();
					}
				}
				
				run.setInsert(icount + bcount, key);
			}
		}
		
		// Cleared so this slot starts empty when position index+512 reuses it.
		votes.clear();
		
		return run;
	}
}
