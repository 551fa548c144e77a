package com.ixtenor.zoom.summary;

import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.loader.QueryTerm;
import com.ixtenor.zoom.loader.ScanBuilder;
import com.ixtenor.zoom.metadata.MetadataParser;
import com.ixtenor.zoom.metadata.MetadataSource;
import com.ixtenor.zoom.model.CodedException;
import com.ixtenor.zoom.model.CountingMap;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.reader.sample.SequenceRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceSummary {
    private Project device;
    private CountingMap<Key> tags;
    private List<ChannelSummary> channels;
    public DeviceSummary(Project device) {
        this.device = device;
    }
    /**
     * Number of records in this device.
     */
    public int count() throws IOException, CodedException {
        return countMatching(0);
    }
    /**
     * Number of records matching a set of filter flags.
     * Set bits must be set in the record's bit flags.  The record may
     * contain other bits as well.
     */
    public int countMatching(int mask) throws IOException, CodedException {
        int result = 0;
        for (Key key : getTags().keySet()) {
            if ((key.getValue() & mask) == mask) {
                result += getTags().getCount(key);
            }
        }
        return result;
    }
    public int getRecordCount() throws IOException, InterruptedException {
        return ScanBuilder.buildScan(device).getBlockCount();
    }
    public Span[] getRecords() throws IOException, InterruptedException {
        return ScanBuilder.buildScan(device).getRanges();
    }
    /**
     * Summary of tag combinations found in this device.
     */
    public synchronized CountingMap<Key> getTags() throws IOException, CodedException {
        if (tags == null) {
            CountingMap<Key> newTags = new CountingMap<Key>();
            MetadataSource index = MetadataParser.parseIndex(device);
            SequenceRecord current;
            while ((current = index.nextRecord()) != null) {
                newTags.increment(new Key(current.getFlags()));
            }
            tags = newTags;
        }
        return tags;
    }
    /**
     * List of channels with data in this device.
     */
    public synchronized List<ChannelSummary> getChannels() throws IOException {
        if (channels == null) {
            List<ChannelSummary> newChannels = new ArrayList<ChannelSummary>();
            for (Mode mode : Mode.values()) {
                ChannelSummary summary = SummaryFactory.getChannel(new QueryTerm(device, mode));
                if (summary.hasMatch()) {
                    newChannels.add(summary);
                }
            }
            channels = newChannels;
        }
        return channels;
    }
}
