/*
 * Merges several child scans into one row source ordered by the target column of each hit. seek
 * positions every child and puts each child's first hit into a priority queue. next takes the
 * smallest hit and refills the queue from the child it came from, so the queue never holds more
 * than one hit per child. Each returned hit's owner is replaced by an IndexedToken recording its
 * child index, and every resolve method unwraps that token to ask the right child. collectHits
 * caches the hits of the last range, and linkDuplicates then pairs them up in place.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.sample.LocusKey;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.segment.SegmentKey;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * A RowSource that merges two or more underlying Scans.
 * <p>Hits are returned in the column order of their targets.</p>
 */
public class MergeScan extends AbstractRowSource {

    /**
     * List order fixes the index stored in each IndexedToken, so the list must not be reordered
     * while hits from this merge are in use.
     */
    private List<Scan> scans;

    public MergeScan(List<Scan> scans) {
        this.scans = scans;
    }

    @Override
    public String toString() {
        return scans.toString();
    }

    @Override
    protected FileList openStream() {
        if (ZoomUtils.isEmpty(scans)) {
            return null;
        }
        // The stream comes from the first child only; an empty list yields null.
        return ((AbstractRowSource) scans.get(0)).openStream();
    }

    @Override
    public int estimateCount()
        throws IOException {
        // Returns the largest child estimate rather than the sum, e.g. children estimating 40 and
        // 25 give 40.
        int total = 0;
        for (Scan scan : scans) {
            total = Math.max(total, scan.estimateCount());
        }
        return total;
    }

    @Override
    public Span unionRange(Span range)
        throws IOException {
        Span total = null;
        for (Scan scan : scans) {
            Span sub = scan.unionRange(range);
            // The first non-empty child span seeds the result and keeps its index; later present
            // spans only widen start and end, e.g. [10,50] and [30,90] give [10,90].
            if (Span.isNullOrEmpty(total)) {
                total = sub;
            } else if (Span.isPresent(sub)) {
                total = new Span(
                    total.getIndex(),
                    Math.min(total.getStart(), sub.getStart()),
                    Math.max(total.getEnd(), sub.getEnd()));
            }
        }
        return total;
    }

    @Override
    public int countIn(Span range)
        throws IOException {
        // Sums the child counts; collectHits depends on this total matching the number of hits
        // next yields after seek.
        int total = 0;
        for (Scan scan : scans) {
            total += scan.countIn(range);
        }
        return total;
    }

    /**
     * Hits of the most recent collectHits call and the clamped range they were gathered for;
     * linkDuplicates works on this list.
     */
    private List<Delta> results;
    private Span lastKey = new Span();

    @Override
    public List<Delta> collectHits(Span keyOrSpan)
        throws IOException {
        Span range = clampSpan(keyOrSpan);
        // Asking again for the same clamped range returns the cached list object without
        // rescanning.
        if (lastKey.equals(range)) {
            return results;
        }
        int total = countIn(range);
        results = new ArrayList<Delta>(total);
        seek(range);
        // Pulls exactly countIn hits through the merge, so results holds them in merged column
        // order.
        for (int i = 0; i < total; ++i) {
            Delta hit = next();
            assert hit != null;
            results.add(hit);
        }
        assert next() == null;
        lastKey = range;
        return results;
    }

    @Override
    public void linkDuplicates()
        throws IOException {
        // Index every hit by its scan and start, then pair each unlinked hit with the hit found at its end.
        Map<ScanKey, Integer> seen = new HashMap<ScanKey, Integer>();
        for (int i = 0; i < results.size(); ++i) {
            Delta thisHit = results.get(i);
            IndexedToken thisToken = (IndexedToken) thisHit.getOwner();
            int start = this.resolveSource(thisToken).getStart();
            ScanKey key = new ScanKey(this, thisToken.getScanIndex(), start);
            // When two hits of one child share a start, the later index overwrites the earlier one
            // in the map.
            seen.put(key, i);
        }
        for (int i = 0; i < results.size(); ++i) {
            Delta thisHit = results.get(i);
            // Only hits with a negative base length are paired; pairing overwrites it with the
            // partner's index in results.
            if (thisHit.getBaseLength() >= 0) {
                continue;
            }
            IndexedToken thisToken = (IndexedToken) thisHit.getOwner();
            int end = this.resolveSource(thisToken).getEnd();
            // An end of zero or less is never looked up, and a match must come from the same
            // child.
            if (end > 0) {
                ScanKey key = new ScanKey(this, thisToken.getScanIndex(), end);
                Integer nextItem = seen.get(key);
                if (nextItem != null) {
                    int j = nextItem;
                    assert j > i;
                    Delta nextHit = results.get(j);
                    // Example: hit 2 of child 0 ends at 500 and hit 7 of child 0 starts at 500, so
                    // hit 2 gets base length 7 and hit 7 gets 2.
                    thisHit.setBaseLength(j);
                    nextHit.setBaseLength(i);
                }
            }
        }
    }

    /**
     * Holds at most one pending hit per child, ordered by ScanComparator; null before seek or when
     * there are no children.
     */
    private PriorityQueue<Delta> heap;

    @Override
    public void seek(Span range)
        throws IOException {
        // Clearing first makes next return null when there are no children.
        heap = null;
        if (ZoomUtils.isEmpty(scans)) {
            return;
        }
        heap = new PriorityQueue<Delta>(scans.size(), new ScanComparator(this));
        for (int i = 0; i < scans.size(); ++i) {
            scans.get(i).seek(range);
            Delta hit = scans.get(i).next();
            if (hit != null) {
                // The wrapped owner tells next which child to refill from and tells the resolve
                // methods which child owns the hit.
                hit.setOwner(new IndexedToken(i, hit.getOwner()));
                heap.offer(hit);
            }
        }
    }

    @Override
    public Delta next()
        throws IOException {
        if (heap == null) {
            return null;
        }
        Delta first = heap.poll();
        if (first == null) {
            return null;
        }
        int i = ((IndexedToken) first.getOwner()).getScanIndex();
        // Refilling from the same child keeps that child competing, so the merged output stays in
        // column order as long as each child yields its hits in column order.
        Delta subordinate = scans.get(i).next();
        if (subordinate != null) {
            subordinate.setOwner(new IndexedToken(i, subordinate.getOwner()));
            heap.offer(subordinate);
        }
        return first;
    }

    @Override
    public SequenceRecord resolveSource(Token keyOrToken)
        throws IOException {
        // Only tokens wrapped by this merge are accepted here and in the other resolve methods;
        // any other token fails the cast.
        IndexedToken indexedToken = (IndexedToken) keyOrToken;
        Scan scan = scans.get(indexedToken.getScanIndex());
        return scan.resolveSource(indexedToken.getToken());
    }

    @Override
    public Segment resolveTarget(Token keyOrToken)
        throws IOException {
        IndexedToken indexedToken = (IndexedToken) keyOrToken;
        Scan scan = scans.get(indexedToken.getScanIndex());
        return scan.resolveTarget(indexedToken.getToken());
    }

    @Override
    public LocusKey resolveSpan(Token keyOrToken) {
        IndexedToken indexedToken = (IndexedToken) keyOrToken;
        Scan scan = scans.get(indexedToken.getScanIndex());
        return scan.resolveSpan(indexedToken.getToken());
    }

    @Override
    public SegmentKey resolveRef(Token span) {
        IndexedToken indexedToken = (IndexedToken) span;
        Scan scan = scans.get(indexedToken.getScanIndex());
        return scan.resolveRef(indexedToken.getToken());
    }

    @Override
    public List<Delta> findAll(LocusKey ref)
        throws IOException {
        // Collects in child order, not by column, wrapping each owner with its child index.
        List<Delta> all = new ArrayList<Delta>();
        for (int i = 0; i < scans.size(); ++i) {
            List<Delta> row = scans.get(i).findAll(ref);
            if (ZoomUtils.isNotEmpty(row)) {
                for (Delta hit : row) {
                    hit.setOwner(new IndexedToken(i, hit.getOwner()));
                    all.add(hit);
                }
            }
        }
        return all;
    }

    @Override
    public Delta findFirst(SegmentKey ref)
        throws IOException {
        // The first child in list order that has a hit wins; later children are not asked.
        for (int i = 0; i < scans.size(); ++i) {
            Delta hit = scans.get(i).findFirst(ref);
            if (hit != null) {
                hit.setOwner(new IndexedToken(i, hit.getOwner()));
                return hit;
            }
        }
        return null;
    }

    /**
     * Lets ScanComparator read the children without a public getter.
     */
    static List<Scan> getScans(MergeScan that) {
        return that.scans;
    }
}
