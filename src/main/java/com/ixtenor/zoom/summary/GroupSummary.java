package com.ixtenor.zoom.summary;

import com.ixtenor.zoom.model.CountingMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupSummary {
    public int count() throws IOException {
        return countMatching(0);
    }
    public int countMatching(int mask) throws IOException {
        int result = 0;
        for (ChannelSummary channel : channels) {
            result += channel.countMatching(mask);
        }
        return result;
    }
    public List<Coordinate> getCoordinates() throws IOException {
        return Coordinate.fromTally(getTally());
    }
    public CountingMap<Hit> getTally() throws IOException {
        CountingMap<Hit> result = new CountingMap<Hit>();
        for (ChannelSummary summary : channels) {
            CountingMap<Hit> input = summary.getTally();
            for (Hit hit : input.keySet()) {
                result.add(hit, input.getCount(hit));
            }
        }
        return result;
    }
    protected List<ChannelSummary> channels = new ArrayList<ChannelSummary>();
}
