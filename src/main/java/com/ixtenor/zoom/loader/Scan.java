/*
 * Contract for a row source of hits over ranges. seek positions a cursor for a range and next
 * returns hits until null, while countIn and unionRange describe a range without iterating.
 * Resolve methods map a token taken from a hit's owner back to its source, target, locus or
 * reference. The payload holds caller data, such as a query term or a list of child scans.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.reader.sample.LocusKey;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.segment.SegmentKey;
import java.io.IOException;
import java.util.List;

public interface Scan {

    void setPayload(Object obj);

    Object getPayload();

    int getBlockCount()
        throws IOException, InterruptedException;

    String[] getNames()
        throws IOException, InterruptedException;

    Span[] getRanges()
        throws IOException, InterruptedException;

    byte[] readSpan(Span span)
        throws IOException, InterruptedException;

    byte readByte(int index, int offset)
        throws IOException, InterruptedException;

    int estimateCount()
        throws IOException;

    Span rangeAt(int position)
        throws IOException;

    Span unionRange(Span range)
        throws IOException;

    int countIn(Span range)
        throws IOException;

    List<Delta> hitsAt(int position)
        throws IOException;

    List<Delta> collectHits(Span range)
        throws IOException;

    void linkDuplicates()
        throws IOException;

    void setLimit(int index)
        throws IOException;

    void seek(Span range)
        throws IOException;

    /**
     * Returns null once the range given to seek is used up; MergeScan relies on this to drop an
     * exhausted child.
     */
    Delta next()
        throws IOException;

    SequenceRecord resolveSource(Token keyOrToken)
        throws IOException;

    Segment resolveTarget(Token keyOrToken)
        throws IOException;

    LocusKey resolveSpan(Token keyOrToken);

    SegmentKey resolveRef(Token keyOrToken);

    List<Delta> findAll(LocusKey locus)
        throws IOException;

    Delta findFirst(SegmentKey key)
        throws IOException;
}
