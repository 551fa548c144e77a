/*
 * setUp writes two result files of two rows each and a three-read chunk, then registers both files
 * as UNIQUE settings of one run. The first test reads the merged scan that ScanBuilder builds over
 * both files. The second reads the device, channel and group summaries built from the same
 * project.
 */
package com.ixtenor.zoom.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.reader.io.Setting;
import com.ixtenor.zoom.summary.ChannelSummary;
import com.ixtenor.zoom.summary.Coordinate;
import com.ixtenor.zoom.summary.DeviceSummary;
import com.ixtenor.zoom.summary.Hit;
import com.ixtenor.zoom.summary.SummaryFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Project project;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.getRoot();
        project = ResultRows.project(dir);
        // The returned IndexedRowSource is not kept; only the written file is used, through the
        // settings added below.
        ResultRows.scan(project, dir, "first.txt",
            ResultRows.row(0, 5, 1, 0, 0, "a1", "ACGTA", null),
            ResultRows.row(0, 15, 1, 0, 0, "a2", "TACGT", null));
        ResultRows.scan(project, dir, "second.txt",
            ResultRows.row(0, 10, 1, 0, 0, "b1", "GTACG", null),
            ResultRows.row(1, 3, 0, 2, 1, "b2", "AACCC", null));
        // one uploaded chunk of three reads whose unique hits came back in two result files
        ServerConnection chunk = new ServerConnection();
        chunk.setChunkName("chunk.csv");
        // The chunk holds a1, a2 and b2 but not b1; only b2 has 2 in its third field.
        Files.write(new File(dir, "chunk.csv").toPath(), "1,0,0,a1,ACGTA,,\n2,0,0,a2,TACGT,,\n3,0,2,b2,T0123,,\n".getBytes());
        chunk.swapState(270532612); // mapped
        project.addChild(chunk);
        chunk.select(Mode.UNIQUE).add(new Setting("first.txt", 0));
        chunk.select(Mode.UNIQUE).add(new Setting("second.txt", 0));
    }

    @Test
    public void mergesHitsByColumn() throws Exception {
        MergeScan merge = (MergeScan) ScanBuilder.buildScan(project);

        merge.setLimit(0);
        StringBuilder names = new StringBuilder();
        Delta hit;
        while ((hit = merge.next()) != null) {
            names.append(merge.resolveSource(hit.getOwner()).getComment()).append(' ');
        }
        assertEquals("a1 b1 a2 ", names.toString());
        assertEquals(3, merge.collectHits(new Span(0, 0, 0)).size());
        assertEquals(2, merge.estimateCount());

        // the first scan has no rows on chr2
        assertEquals(new Span(1, 3, 3 + 286), merge.unionRange(new Span(1, 0, 0)));
        assertEquals(1, merge.collectHits(new Span(1, 0, 0)).size());
        assertNull(merge.unionRange(new Span(2, 0, 0)));
    }

    @Test
    public void summarizesReadsAndHits() throws Exception {
        DeviceSummary summary = SummaryFactory.getSummary(project);
        // 3 is the number of chunk reads; one of them, b2, carries 2 in its third field.
        assertEquals(3, summary.count());
        assertEquals(1, summary.countMatching(2));
        assertEquals(2, summary.getRecordCount());
        ChannelSummary channel = summary.getChannels().get(0);
        assertEquals(1, summary.getChannels().size());
        // All four rows of both files fall into the one channel; three of them, a1, a2 and b1,
        // have flags 1.
        assertEquals(4, channel.getCount());
        assertEquals(3, channel.countMatching(1));
        assertEquals(Integer.valueOf(1), channel.getTally().get(new Hit(0, 1, 0)));
        assertEquals(0, channel.getTally().getCount(new Hit(0, 9, 0)));
        List<Coordinate> table = SummaryFactory.newGroupSummary(new QueryList(channel.getSource())).getCoordinates();
        assertEquals(2, table.size());
        assertEquals(3, table.get(0).getDepth());
    }
}
