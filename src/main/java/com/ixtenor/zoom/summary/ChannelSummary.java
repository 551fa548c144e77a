package com.ixtenor.zoom.summary;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.loader.QueryTerm;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.loader.ScanBuilder;
import com.ixtenor.zoom.model.CountingMap;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.segment.Segment;

import java.io.IOException;

public class ChannelSummary {
    private QueryTerm source;
    private CountingMap<Hit> cache;
    public ChannelSummary(QueryTerm source) {
        this.source = source;
    }
    public boolean hasMatch() {
        for (ServerConnection connection : source.getProject().getItems()) {
            if (ZoomUtils.isNotEmpty(connection.select(source.getKind()))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Total number of records matching this query.
     */
    public int getCount() throws IOException {
        return countMatching(0);
    }
    /**
     * Number of hits whose flags contain every bit set in the mask.
     */
    public int countMatching(int mask) throws IOException {
        int result = 0;
        for (Hit hit : getTally().keySet()) {
            if ((hit.getFlags() & mask) == mask) {
                result += getTally().getCount(hit);
            }
        }
        return result;
    }
    public synchronized CountingMap<Hit> getTally() throws IOException {
        if (cache == null) {
            CountingMap<Hit> newTally = new CountingMap<Hit>();
            Scan scan = ScanBuilder.buildScanForTerm(source);
            int max = scan.estimateCount();
            for (int i = 0; i < max; i++) {
                scan.setLimit(i);
                Delta delta;
                while ((delta = scan.next()) != null) {
                    Segment segment = scan.resolveTarget(delta.getOwner());
                    newTally.increment(new Hit(segment.getFlags(), segment.getHeight(), 
                        segment.getOffset()));
                }
            }
            cache = newTally;
        }
        return cache;
    }
    public QueryTerm getSource() { return source; }
}
