package com.ixtenor.zoom.summary;

import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.loader.QueryTerm;

import java.io.IOException;

public class ListGroupSummary extends GroupSummary {
    private QueryList source;
    public ListGroupSummary(QueryList source) throws IOException {
        this.source = source;
        for (QueryTerm term : source) {
            channels.add(SummaryFactory.getChannel(term));
        }
    }
}
