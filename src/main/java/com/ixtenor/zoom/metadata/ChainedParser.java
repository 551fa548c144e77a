/*
 * Reads records from a list of sources in order and moves to the next source when the current one
 * returns null. Once all are drained, current becomes null and each later call returns null at
 * once.
 */
package com.ixtenor.zoom.metadata;

import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.sample.SequenceRecord;

import java.util.List;

/**
 * Given a list of parsers, uses each until all have been exhausted.
 */
public class ChainedParser extends BaseParser {

    private List<MetadataSource> parsers;
    private int ix;
    private MetadataSource current;

    public ChainedParser(List<MetadataSource> parsers) {
        this.parsers = parsers;
        this.current = ZoomUtils.isEmpty(parsers) ? null : parsers.get(0);
        this.ix = 0;
    }

    @Override
    public SequenceRecord nextRecord() {
        if (current == null)
            return null;

        SequenceRecord next = current.nextRecord();
        if (next != null)
            return next;

        // A source that is empty from the start is passed over in the same call.
        for (ix++; ix < parsers.size(); ix++) {
            current = parsers.get(ix);
            next = current.nextRecord();
            if (next != null)
                return next;
        }
        current = null;
        return null;
    }
}
