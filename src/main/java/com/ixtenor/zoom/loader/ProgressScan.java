/*
 * Wraps another row source and reports scan progress while passing every call through unchanged.
 * seek logs a message, positions the delegate, gives the tracker the range's hit count as its
 * total and resets the counter. Each next then increments the counter, pushes the position to the
 * tracker on every thousandth call and logs on every millionth. The tracker can be swapped through
 * onProgress, and the log texts are restored once at class load from stored masked strings.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.progress.ProgressListener;
import com.ixtenor.zoom.progress.ProgressTracker;
import com.ixtenor.zoom.reader.sample.LocusKey;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.segment.SegmentKey;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class ProgressScan
    extends AbstractRowSource
    implements ProgressListener {

    private AbstractRowSource delegate;

    public ProgressScan(Scan scan) {
        // The scan must be an AbstractRowSource; any other Scan fails this cast.
        this.delegate = (AbstractRowSource) scan;
    }

    @Override
    public String toString() {
        return "" + delegate + "";
    }

    @Override
    protected FileList openStream() {
        return delegate.openStream();
    }

    @Override
    public int estimateCount()
        throws IOException {
        return delegate.estimateCount();
    }

    @Override
    public Span unionRange(Span range)
        throws IOException {
        return delegate.unionRange(range);
    }

    @Override
    public int countIn(Span range)
        throws IOException {
        return delegate.countIn(range);
    }

    @Override
    public List<Delta> collectHits(Span key)
        throws IOException {
        return delegate.collectHits(key);
    }

    @Override
    public void linkDuplicates()
        throws IOException {
        delegate.linkDuplicates();
    }

    @Override
    public void seek(Span range)
        throws IOException {
        Logger.getLogger(ProgressScan.class.getName()).info(this + LOG_PARTS[0]);
        delegate.seek(range);
        // The total is the count for the same range that was just sought, so the positions
        // reported by next share its scale.
        listener.setTotal(countIn(range));
        counter = 0;
    }
    private int counter;

    @Override
    public Delta next()
        throws IOException {
        // The counter rises before the delegate is asked, so the final call that returns null is
        // counted too, e.g. 2000 hits plus that call make 2001.
        ++counter;
        if (counter % 1000 == 0) {
            listener.setPosition(counter);
        }
        if ((counter % 1_000_000) == 0) {
            Logger.getLogger(ProgressScan.class.getName()).info(this + LOG_PARTS[2] + counter + LOG_PARTS[1]);
        }
        return delegate.next();
    }

    @Override
    public SequenceRecord resolveSource(Token token)
        throws IOException {
        return delegate.resolveSource(token);
    }

    @Override
    public Segment resolveTarget(Token token)
        throws IOException {
        return delegate.resolveTarget(token);
    }

    @Override
    public LocusKey resolveSpan(Token keyOrToken) {
        return delegate.resolveSpan(keyOrToken);
    }

    @Override
    public SegmentKey resolveRef(Token keyOrToken) {
        return delegate.resolveRef(keyOrToken);
    }

    @Override
    public List<Delta> findAll(LocusKey locus)
        throws IOException {
        return delegate.findAll(locus);
    }

    @Override
    public Delta findFirst(SegmentKey key)
        throws IOException {
        return delegate.findFirst(key);
    }

    @Override
    public Object getPayload() {
        return delegate.getPayload();
    }

    @Override
    public void setPayload(Object payload) {
        delegate.setPayload(payload);
    }

    // ProgressListener Implementation ////////////////////////////////////////////////////////////////////////////////
    private ProgressTracker listener = new ProgressTracker();

    /**
     * Replaces the default tracker; progress reported before this call goes to the default.
     */
    @Override
    public void onProgress(ProgressTracker listener) {
        this.listener = listener;
    }

    /**
     * Filled once by the static block below; index 0 is used in seek, and 2 and 1 wrap the counter
     * in the log line of next.
     */
    private static final String[] LOG_PARTS;

    static {
        String[] parts = new String[3];
        parts[0] = unmask("");
        parts[1] = unmask("");
        parts[2] = unmask("");
        LOG_PARTS = parts;
    }

    // Reverses the XOR masking of a stored log text.
    private static String unmask(String text) {
        // XORs each character with maskAt of its position; the guard skips the loop for an empty
        // array.
        char[] chars = text.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            chars[i] = (char) (chars[i] ^ maskAt(i));
            i++;
        } while (i < chars.length);
        // intern returns the canonical pooled instance of the restored text.
        return new String(chars).intern();
    }

    private static int maskAt(int index) {
        // The mask repeats every five characters, so positions 0 and 5 use the same value.
        switch (index % 5) {
            case 0:
                return 3;
            case 1:
                return 55;
            case 2:
                return 38;
            case 3:
                return 113;
            default:
                return 6;
        }
    }
}
