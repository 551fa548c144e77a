package com.ixtenor.zoom.window;

import static org.junit.Assert.assertEquals;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.codec.Segment;
import com.ixtenor.zoom.loader.ResultRows;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoverageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aggregatesCoverageInWindows() throws Exception {
        File dir = tmp.getRoot();
        Project project = ResultRows.project(dir);
        // three reads over 0..7, one over 8..11 of chr2; nothing on chr1
        WindowAggregator coverage = AggregatorFactory.create(ResultRows.scan(project, dir, "cov.txt",
            ResultRows.row(1, 0, 1, 0, 0, "a", "AAAAACCC", null),
            ResultRows.row(1, 0, 1, 0, 0, "b", "AAAAACCC", null),
            ResultRows.row(1, 0, 0, 0, 0, "c", "GGGTTTTT", null),
            ResultRows.row(1, 8, 1, 0, 0, "d", "CCGG", null)));

        assertEquals(3, coverage.peakAt(1));
        assertEquals(3, coverage.averageAt(1, 6));
        assertEquals(1, coverage.averageAt(1, 9));
        // Positions 4 to 7 lie under reads a, b and c (depth 3) and positions from 8 lie under d
        // alone (depth 1), giving the minimum 1, the maximum 3 and the average 2.
        assertEquals(2, coverage.averageWindow(1, 4, 9));
        assertEquals(1, coverage.minWindow(1, 4, 9));
        assertEquals(3, coverage.maxWindow(1, 4, 9));
        assertEquals(0, coverage.averageAt(0, 5));

        // window positions pass through the mapper: 6 lies after a 2-column gap, so it reads 8
        Delta mapper = new Delta();
        mapper.getOps().add(new Segment(Segment.TYPE_LOWRES, 2));
        mapper.getOps().add(new Segment(Segment.TYPE_DELETE, 2));
        mapper.getOps().add(new Segment(Segment.TYPE_LOWRES, 100));
        coverage.setPositionMapper(mapper);
        // Position 8 lies under d alone, so the mapped position 6 reads 1 where it read 3 before.
        assertEquals(1, coverage.averageAt(1, 6));
    }
}
