/*
 * A token carrying a resolved source record and target segment; both stay null until set through
 * their setters.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;

public class Resolution
    extends Token {

    private SequenceRecord source;

    private Segment target;

    /**
     * Get the value of segment
     *
     * @return the value of segment
     */
    public Segment getTarget() {
        return target;
    }

    public void setTarget(Segment target) {
        this.target = target;
    }

    public SequenceRecord getSource() {
        return source;
    }

    public void setSource(SequenceRecord source) {
        this.source = source;
    }
 }
