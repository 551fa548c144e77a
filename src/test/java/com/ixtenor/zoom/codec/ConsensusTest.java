package com.ixtenor.zoom.codec;

import static org.junit.Assert.assertEquals;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.decode.ViterbiDecoder;
import com.ixtenor.zoom.loader.IndexedRowSource;
import com.ixtenor.zoom.loader.ResultRows;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsensusTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private Project project;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        project = ResultRows.project(dir);
    }

    private static String ops(Delta delta) {
        return delta.getOffset() + delta.getOps().toString();
    }

    /** The row of a colour-space read (flags: colour space, mask) whose hit carries its decoded bases. */
    private static String colour(String row, String bases) {
        String[] fields = row.split(",", -1);
        fields[11] = bases;
        fields[15] = "10";
        return String.join(",", fields);
    }

    @Test
    public void countsMatchesMismatchesAndThinCoverage() throws Exception {
        // chr1 ACGTACGTACGT...; two reads call T over the A at 4; 8 and 9 have one read only
        IndexedRowSource scan = ResultRows.scan(project, dir, "basic.txt",
            ResultRows.row(0, 2, 1, 0, 0, "a", "GTACGT", null),
            ResultRows.row(0, 2, 1, 0, 0, "b", "GTTCGT", null),
            ResultRows.row(0, 4, 1, 0, 0, "c", "TCGTAC", null));
        RunDecoder decoder = DecoderFactory.create(scan);
        assertEquals(RunDecoder.class, decoder.getClass());
        assertEquals("2[M2, X1[T], M3, m2]", ops(decoder.decode(0)));
    }

    @Test
    public void callsInsertionsAndDeletions() throws Exception {
        IndexedRowSource scan = ResultRows.scan(project, dir, "indel.txt",
            ResultRows.row(0, 10, 1, 3, 2, "d1", "GTATAC", null),
            ResultRows.row(0, 10, 1, 3, 2, "d2", "GTATAC", null),
            ResultRows.row(0, 10, 3, 3, 2, "i", "GTAGGCGT", null));
        assertEquals("10[M3, I2[GG], D2, M3]", ops(new RunDecoder(scan).decode(0)));
    }

    @Test
    public void qualityWeightedCallGivesAmbiguityCode() throws Exception {
        // chr2 AAAAACCCCC...; an even A/G split at 2
        IndexedRowSource scan = ResultRows.scan(project, dir, "split.txt",
            ResultRows.row(1, 0, 1, 0, 0, "a1", "AAAAA", null),
            ResultRows.row(1, 0, 1, 0, 0, "a2", "AAAAA", null),
            ResultRows.row(1, 0, 1, 0, 0, "g1", "AAGAA", null),
            ResultRows.row(1, 0, 1, 0, 0, "g2", "AAGAA", null));
        assertEquals("0[M5]", ops(new RunDecoder(scan).decode(1)));
        assertEquals("0[M2, X1[R], M2]", ops(new ViterbiDecoder(scan).decode(1)));
        // chr1 ACGTACG; two sure reads call the T at 3, a sure one deletes it: a deletion has no ambiguity code
        scan = ResultRows.scan(project, dir, "del.txt",
            ResultRows.row(0, 0, 1, 0, 0, "b1", "ACGTACG", null),
            ResultRows.row(0, 0, 1, 0, 0, "b2", "ACGTACG", null),
            ResultRows.row(0, 0, 1, 3, 1, "d", "ACGACG", null));
        assertEquals("0[M7]", ops(new ViterbiDecoder(scan).decode(0)));
    }

    @Test
    public void firstBaseQualityCountsInBaseAndColourSpace() throws Exception {
        // chr2 AAAAA...; a read and a colour-space read (T12000 is GAAAA, one quality per colour) split A/G at 0
        byte[] q = {40, 40, 40, 40, 40};
        IndexedRowSource scan = ResultRows.scan(project, dir, "masks.txt",
            ResultRows.row(1, 0, 1, 0, 0, "a", "AAAAA", q),
            colour(ResultRows.row(1, 0, 1, 0, 0, "g", "T12000", q), "GAAAA"));
        assertEquals("0[m1, M4]", ops(new RunDecoder(scan).decode(1)));
        assertEquals("0[X1[R], M4]", ops(new ViterbiDecoder(scan).decode(1)));
    }

    @Test
    public void composeKeepsEveryReadBase() {
        // a read with a 3-base insertion, drawn over a display that pads 2 columns there
        Delta read = new Delta();
        read.setOffset(10);
        read.getOps().add(new Segment(Segment.TYPE_LOWRES, 5));
        read.getOps().add(new Segment(Segment.TYPE_INSERT, 3));
        read.getOps().add(new Segment(Segment.TYPE_LOWRES, 5));
        Delta display = new Delta();
        display.getOps().add(new Segment(Segment.TYPE_LOWRES, 15));
        display.getOps().add(new Segment(Segment.TYPE_DELETE, 2));
        display.getOps().add(new Segment(Segment.TYPE_LOWRES, 100));
        Delta composed = read.compose(display);
        assertEquals("10[L7, I1, L5]", ops(composed));
    }
}
