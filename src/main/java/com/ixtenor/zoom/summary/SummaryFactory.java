package com.ixtenor.zoom.summary;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.loader.QueryTerm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SummaryFactory {
    public synchronized static DeviceSummary getSummary(Project device) {
        assert device.summarizeState() == 273678340;
        DeviceSummary result = summaries.get(device);
        if (result != null) {
            return result;
        } else {
            result = new DeviceSummary(device);
            summaries.put(device, result);
            return result;
        }
    }
    public synchronized static ChannelSummary getChannel(QueryTerm term) throws IOException {
        assert term.getProject().summarizeState() == 273678340;
        ChannelSummary result = channelsByKey.get(term);
        if (result != null) {
            return result;
        } else {
            result = new ChannelSummary(term);
            channelsByKey.put(term, result);
            return result;
        }
    }
    public static ListGroupSummary newGroupSummary(QueryList list) throws IOException {
        return new ListGroupSummary(list);
    }
    private static Map<Project,DeviceSummary> summaries = new HashMap<Project,DeviceSummary>();
    private static Map<QueryTerm,ChannelSummary> channelsByKey =
        new HashMap<QueryTerm,ChannelSummary>();
}
