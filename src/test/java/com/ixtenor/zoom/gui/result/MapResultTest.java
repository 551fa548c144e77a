/*
 * Checks the map-result tabs and the focus rectangle. finishedJob writes a project folder with one
 * run, whose UNIQUE setting points at four hit rows in hits.txt and whose chunk file lists five
 * reads. The first test opens a map result, a token-list summary and a job summary in a
 * ResultTabbedPane inside a visible frame, and moves the processor between references. It stores
 * what it sees in an array and asserts on that after invokeAndWait returns, then removes the job
 * and expects every tab gone. The second test draws a FocusRect onto an image and reads one pixel.
 */
package com.ixtenor.zoom.gui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.gui.common.FocusRect;
import com.ixtenor.zoom.gui.result.mapresult.JobMapSummaryPanel;
import com.ixtenor.zoom.gui.result.mapresult.MapResultPanel;
import com.ixtenor.zoom.gui.result.mapresult.MapTokenSummaryPanel;
import com.ixtenor.zoom.gui.result.mapresult.Processor;
import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.loader.QueryTerm;
import com.ixtenor.zoom.loader.ResultRows;
import com.ixtenor.zoom.reader.io.Setting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapResultTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Project finishedJob() throws Exception {
        File dir = tmp.getRoot();
        Project project = ResultRows.project(dir);
        ServerConnection run = new ServerConnection();
        project.addChild(run);
        run.swapState(270532612);
        Files.write(new File(dir, "hits.txt").toPath(), String.join("\n",
            ResultRows.row(0, 0, 1, 0, 0, "r1", "ACGTA", null),
            ResultRows.row(0, 2, 1, 0, 0, "r2", "GTTCG", null),
            ResultRows.row(0, 4, 0, 1, 2, "r3", "ACGTAC", null),
            ResultRows.row(1, 5, 1, 0, 0, "r4", "CCCCC", null)).concat("\n").getBytes());
        // The QueryTerm built in the test uses Mode.UNIQUE, the mode this setting is filed under.
        run.select(Mode.UNIQUE).add(new Setting("hits.txt", 0));
        // the chunk of the job's reads: the four mapped ones and one more
        run.setChunkName("chunk.csv");
        // Five chunk lines face four hit rows, so r5 has no hit; the job summary's text starts
        // with the read count 5.
        Files.write(new File(dir, "chunk.csv").toPath(), "1,0,0,r1,ACGTA,,\n2,0,0,r2,GTTCG,,\n3,0,0,r3,ACGTAC,,\n4,0,0,r4,CCCCC,,\n5,0,0,r5,GGGGG,,\n".getBytes());
        return project;
    }

    private static <T> T find(Container c, Class<T> type) {
        return find(c, type, false);
    }

    /**
     * Searches depth first in component order and returns the first match, or null. With editable
     * true, every match is cast to JComboBox, so that flag only fits a JComboBox search.
     */
    private static <T> T find(Container c, Class<T> type, boolean editable) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (!editable || ((JComboBox<?>) child).isEditable()))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, editable);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void showsMapResultAndSummaryAndClosesThemWithTheJob() throws Exception {
        final Project project = finishedJob();
        final QueryList list = new QueryList(new QueryTerm(project, Mode.UNIQUE));
        final ResultTabbedPane tabs = new ResultTabbedPane();
        // Slot 0 holds the panel or the thrown exception, slots 1 and 2 hold "reference count"
        // strings, and slot 3 holds the panel from the second showMapResult call.
        final Object[] out = new Object[4];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    JFrame frame = new JFrame();
                    frame.add(tabs);
                    frame.setSize(900, 600);
                    frame.setVisible(true);
                    MapResultPanel panel = tabs.showMapResult(list);
                    Processor processor = panel.getProcessor();
                    out[0] = panel;
                    // Reference 0 gives "0 3", in line with the three hits at columns 0, 2 and 4;
                    // after setCurRange(1), the single line-1 hit gives "1 1".
                    out[1] = processor.getCurRefId() + " " + processor.getReadDeployMGs().length;
                    processor.setCurRange(1);
                    out[2] = processor.getCurRefId() + " " + processor.getReadDeployMGs().length;
                    // a typed position with a reference index goes back to chr1
                    find(panel, JComboBox.class, true).setSelectedItem("0:5-15");
                    // Appends the reference after the typed position, so that out[2] reads "1 1
                    // 0".
                    out[2] += " " + processor.getCurRefId();
                    // The same list returns the panel already shown (assertSame below), so no
                    // fourth tab is added.
                    out[3] = tabs.showMapResult(list);
                    tabs.showTokenListSummary(list);
                    tabs.showMapSummary(project);
                    frame.dispose();
                } catch (Exception e) {
                    // Storing the exception lets the assertion message below print it through
                    // String.valueOf.
                    out[0] = e;
                }
            }
        });
        assertTrue(String.valueOf(out[0]), out[0] instanceof MapResultPanel);
        assertEquals("0 3", out[1]);
        assertEquals("1 1 0", out[2]);
        assertSame(out[0], out[3]);

        // Tabs keep their opening order: 0 is the map result, 1 the token-list summary and 2 the
        // job summary.
        assertEquals(3, tabs.getTabCount());
        // four hits: three without indel and offset, one with an insertion of length 2
        MapTokenSummaryPanel summary = (MapTokenSummaryPanel) tabs.getComponentAt(1);
        assertEquals("Hits: 4", find(summary, JLabel.class).getText());
        JTable table = find(summary, JTable.class);
        assertEquals(2, table.getRowCount());
        // Column 2 holds the hit counts: 3 in the first row and 1 in the second, four in all.
        assertEquals(3, table.getValueAt(0, 2));
        assertEquals(1, table.getValueAt(1, 2));
        // the job summary: five reads, and the token summary of its UNIQUE hits
        JobMapSummaryPanel job = (JobMapSummaryPanel) tabs.getComponentAt(2);
        assertTrue(find(job, JTextArea.class).getText().startsWith("5\n"));
        assertEquals("Hits: 4", find(find(job, MapTokenSummaryPanel.class), JLabel.class).getText());

        // A Project that shows nothing closes no tab; removing the shown job closes all three
        // tabs, the token-list summary included.
        tabs.removeMapResult(new Project());
        assertEquals(3, tabs.getTabCount());
        tabs.removeMapResult(project);
        assertEquals(0, tabs.getTabCount());
    }

    @Test
    public void focusRectangleShowsWhenDraggedUpAndLeft() {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        FocusRect rect = new FocusRect();
        // The rectangle is anchored at (50, 50) and then dragged to (10, 10). A new TYPE_INT_RGB
        // image is all black, and getRGB returns opaque white as -1, so the checked pixel must
        // have been drawn white.
        rect.init(g, 50, 50);
        rect.update(10, 10);
        g.dispose();
        // the outline's top edge starts at the point dragged to
        assertEquals(-1, image.getRGB(12, 10));
    }
}
