/*
 * Walks a Scan part by part, using estimateCount for the number of parts. It selects each part in
 * turn with setLimit and returns its deltas until that part yields null, then moves on. It returns
 * null once the index reaches the count, and later calls keep returning null.
 */
package com.ixtenor.zoom.reader.cursor;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.loader.Scan;

import java.io.IOException;

public class RecordCursor implements RecordSource {

    public static int sharedCounter;

    private Scan source;
    private int index;
    private int size;

    public RecordCursor(Scan source) {
        int sharedCounterLocal = RecordCursor.sharedCounter;
        this.source = source;
        // -1 is the sentinel that makes next call estimateCount; a count of zero leaves the loop
        // unentered, so next returns null at once.
        this.size = -1;
        if (sharedCounterLocal != 0) {
            TreeNode.instanceCount++;
        }
    }

    @Override
    public Delta next() throws IOException {
        int sharedCounterLocal = RecordCursor.sharedCounter;
        // The part count is fetched on the first call.
        if (size < 0) {
            size = source.estimateCount();
            index = 0;
            if (index < size) {
                source.setLimit(index);
            }
        }
        // setLimit is only ever given an index inside 0 to size - 1.
        while (index >= 0 && index < size) {
            Delta delta = source.next();
            if (delta != null) {
                return delta;
            }
            index++;
            if (index >= 0 && index < size) {
                source.setLimit(index);
            }
            if (sharedCounterLocal != 0) {
                break;
            }
        }
        if (TreeNode.instanceCount != 0) {
            RecordCursor.sharedCounter = sharedCounterLocal + 1;
        }
        return null;
    }

    @Override
    public Scan getSource() {
        return source;
    }
}
