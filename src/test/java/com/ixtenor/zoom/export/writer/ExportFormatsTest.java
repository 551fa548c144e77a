/*
 * Checks the text that each export writer produces from one fixed set of five hits, and that the
 * export menu reaches five writers. Each format test calls export, which builds a scan of the five
 * rows over a project in a temporary folder and wraps it in a cursor. It then gets a writer from
 * ExporterFactory by format name, points it at "out.<format>" and returns the written lines. The
 * rows cover a forward hit with a mask, a reverse hit, a deletion, an insertion and a hit with no
 * name.
 */
package com.ixtenor.zoom.export.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.gui.ExportHandler;
import com.ixtenor.zoom.loader.ProgressScan;
import com.ixtenor.zoom.loader.ResultRows;
import com.ixtenor.zoom.reader.cursor.RecordCursor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportFormatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private Project project;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        project = ResultRows.project(dir);
    }

    // Exports five hits the way ExportHandler does, into a file instead of a dialog's choice.
    private List<String> export(String format) throws Exception {
        byte[] mask = {30, 30, 30, 30, 30, 30};
        ProgressScan scan = new ProgressScan(ResultRows.scan(project, dir, "hits.txt",
            ResultRows.row(0, 2, 1, 0, 0, "r1", "GTACGT", mask),
            ResultRows.row(0, 4, 0, 0, 0, "r2", "GTACGT", null),
            ResultRows.row(0, 10, 1, 3, 2, "r3", "GTATAC", null),
            ResultRows.row(1, 0, 3, 2, 1, "r4", "AAGAAA", null),
            ResultRows.row(1, 10, 1, 0, 0, null, "GGGGG", null)));
        // The cast to AbstractExporter is what lets the test set the output file directly.
        AbstractExporter exporter = (AbstractExporter) ExporterFactory.createExporter(new RecordCursor(scan), format);
        exporter.file = new File(dir, "out." + format);
        // The writer must report itself complete before write; the WIG test shows the false case.
        assertTrue(exporter.isComplete());
        try {
            exporter.write();
        } finally {
            // close runs in finally, so the writer is closed whether or not write throws; lines
            // are read back only after a successful close.
            exporter.close();
        }
        return Files.readAllLines(exporter.file.toPath());
    }

    @Test
    public void zoomMap() throws Exception {
        List<String> lines = export("ZOOM");
        assertEquals(5, lines.size());
        // ZOOM lines keep the whole reference header "chr1 first" and the same start as BED; the
        // last column is "." without an indel and "D2_3" for r3's deletion.
        assertEquals("r1\tchr1 first\t2\t+\t0\t.", lines.get(0));
        assertEquals("r3\tchr1 first\t10\t+\t0\tD2_3", lines.get(2));
        assertEquals("r4\tchr2\t0\t+\t0\tI1_2", lines.get(3));
        // The hit built with a null name gets a numeric name, so only digits are required there.
        assertTrue(lines.get(4).matches("\\d+\tchr2\t10\t\\+\t0\t\\."));
    }

    @Test
    public void sam() throws Exception {
        List<String> lines = export("SAM");
        assertEquals("@SQ\tSN:chr1\tLN:20", lines.get(1));
        // r1, the only row given the mask, is the only record with a quality string; the others
        // write "*".
        assertEquals("r1\t0\tchr1\t3\t255\t6M\t*\t0\t0\tGTACGT\t??????", lines.get(3));
        // r2 comes out with flag 16 and its sequence reverse-complemented: GTACGT becomes ACGTAC.
        assertEquals("r2\t16\tchr1\t5\t255\t6M\t*\t0\t0\tACGTAC\t*", lines.get(4));
        assertEquals("r3\t0\tchr1\t11\t255\t3M2D3M\t*\t0\t0\tGTATAC\t*", lines.get(5));
        assertTrue(lines.get(6).startsWith("r4\t0\tchr2\t1\t255\t2M1I3M\t"));
        File samtools = new File("/usr/bin/samtools");
        // Where samtools is installed, samtools view must read the file without error and print
        // just the five records, since it leaves out the header by default.
        if (samtools.canExecute()) {
            Process view = new ProcessBuilder(samtools.getPath(), "view", new File(dir, "out.SAM").getPath())
                .redirectErrorStream(true).start();
            String output = new String(view.getInputStream().readAllBytes());
            assertEquals(output, 0, view.waitFor());
            assertEquals(output, 5, output.split("\n").length);
        }
    }

    @Test
    public void bed() throws Exception {
        List<String> lines = export("BED");
        assertEquals(5, lines.size());
        // BED spans are zero-based and half-open: r1 covers 2 to 8 for six bases, and r3 covers 10
        // to 18 because its two deleted reference bases add to its six read bases.
        assertEquals("chr1\t2\t8\tr1\t0\t+", lines.get(0));
        assertEquals("chr1\t4\t10\tr2\t0\t-", lines.get(1));
        assertEquals("chr1\t10\t18\tr3\t0\t+", lines.get(2));
    }

    @Test
    public void gff() throws Exception {
        List<String> lines = export("GFF");
        assertEquals("##gff-version 3", lines.get(0));
        // GFF is one-based and inclusive: r1 at 2 becomes 3 to 8, and r4 at 0 becomes 1 to 5,
        // since one of its six read bases is an insertion.
        assertEquals("chr1\t.\tread\t3\t8\t0\t+\t.\tName=r1", lines.get(1));
        assertEquals("chr2\t.\tread\t1\t5\t0\t+\t.\tName=r4", lines.get(4));
    }

    @Test
    public void wigIsNotInThisEdition() throws Exception {
        // A Swing timer disposes any showing dialog every 200 ms and records that it saw one, so a
        // message raised while WIG is rejected cannot hold the test; headless, no dialog can
        // appear, so the flag is not required.
        final boolean[] noticed = new boolean[1];
        javax.swing.Timer closer = new javax.swing.Timer(200, e -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()) {
                    noticed[0] = true;
                    w.dispose();
                }
            }
        });
        closer.start();
        Exporter exporter = ExporterFactory.createExporter(new RecordCursor(null), "WIG");
        assertFalse(exporter.isComplete());
        closer.stop();
        assertTrue(noticed[0] || java.awt.GraphicsEnvironment.isHeadless());
    }

    @Test
    public void exportMenuNamesReachFiveWriters() throws Exception {
        Field field = ExportHandler.class.getDeclaredField("lookupStrings");
        field.setAccessible(true);
        // lookupStrings is private and static, so it is read by reflection with a null target; the
        // cursor is null too, as only the writer classes are compared.
        String[] names = (String[]) field.get(null);
        Set<Class<?>> writers = new HashSet<Class<?>>();
        for (int i : new int[] {6, 2, 1, 0, 5}) {
            writers.add(ExporterFactory.createExporter(null, names[i]).getClass());
        }
        assertEquals(5, writers.size());
    }
}
