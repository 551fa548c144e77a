package com.ixtenor.zoom.metadata;

import com.ixtenor.zoom.reader.sample.SequenceRecord;

/**
 * A source of records, read one at a time.
 */
public interface MetadataSource {

    /**
     * @return the next record, or null when the source is exhausted
     */
    SequenceRecord nextRecord();
}
