/*
 * Builds projects headless, chunks their read files into runs of at most two reads, and checks the
 * chunk files, the run nodes and what survives a save and reload. A shared temporary folder holds
 * the data path and the reference. Each test builds a fresh project through job(), fills its read
 * lists and calls chunk(). It then reads each run's chunk file line by line through lines().
 */
package com.ixtenor.zoom.a.i.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtenor.zoom.a.i.counter.JobsNode;
import com.ixtenor.zoom.a.i.flag.RootNode;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.connection.EntryNode;
import com.ixtenor.zoom.connection.GroupNode;
import com.ixtenor.zoom.connection.ItemNode;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.gui.common.SwingWorkerDialog;
import com.ixtenor.zoom.reader.io.Setting;
import com.ixtenor.zoom.settings.SettingsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A job is chunked into runs, saved and loaded again, headless. */
public class ProjectChunkTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    private static String reference;

    @BeforeClass
    public static void setUp() throws Exception {
        // Set first, before any AWT class asks GraphicsEnvironment, which reads this property
        // once.
        System.setProperty("java.awt.headless", "true");
        SettingsManager.setProperty("data.path", dir.newFolder("data").getPath());
        // With two reads per chunk, the three reads of the first test fall into runs of two and
        // one.
        SettingsManager.setProperty("chunk.reads", "2");
        reference = write("ref.fa", ">chr1\nACGTACGTACGTACGTACGT\n");
    }

    @Test
    public void readsAreChunkedIntoRunsThatSurviveReload() throws Exception {
        Project job = job(false);
        job.getReads().add(write("reads.fastq", fastq("r1/1") + fastq("r2/1") + fastq("r3/1")));
        chunk(job);

        List<ServerConnection> runs = job.getItems();
        assertEquals(2, runs.size());
        assertEquals(2, lines(job, runs.get(0)).size());
        assertEquals(1, lines(job, runs.get(1)).size());
        for (ServerConnection run : runs) {
            assertEquals(job.getReferences(), run.getReferences());
            assertTrue(run.canStart());
            assertTrue(run.getChildren().get(0) instanceof GroupNode);
            assertTrue(run.getChildren().get(1) instanceof ItemNode);
            assertTrue(run.getChildren().get(2) instanceof EntryNode);
        }
        // The setting goes into the UNIQUE selection only, and after reload ALL must still be
        // empty, so each mode's selection is saved separately.
        runs.get(0).select(Mode.UNIQUE).add(new Setting("unique1", 2));
        // By the code table in ResponseCodes these are IO_ERROR and QUEUED; only the second is
        // rewritten on reload.
        runs.get(0).swapState(806354947);
        runs.get(1).swapState(270532610);
        job.save();

        Project loaded = new Project(job.getWorkDir());
        List<ServerConnection> again = loaded.getItems();
        assertEquals(2, again.size());
        assertEquals(runs.get(1).getName(), again.get(1).getName());
        assertEquals(runs.get(1).getChunkName(), again.get(1).getChunkName());
        assertEquals(job.getReferences(), again.get(0).getReferences());
        assertEquals(job.getReads(), loaded.getReads());
        assertEquals("unique1", again.get(0).select(Mode.UNIQUE).get(0).getName());
        assertEquals(0, again.get(0).select(Mode.ALL).size());
        assertEquals(806354947, again.get(0).getState());
        // a run saved while running has no worker after a reload: it comes back stopped
        assertEquals(270532614, again.get(1).getState());
        assertTrue(again.get(1).getChildren().get(2) instanceof EntryNode);
    }

    @Test
    public void pairedModePairsMatesByName() throws Exception {
        Project job = job(true);
        job.getForwardReads().add(write("p_1.fastq", fastq("a/1") + fastq("b/1") + fastq("c_F3")));
        job.getReverseReads().add(write("p_2.fastq", fastq("x/2") + fastq("a/2") + fastq("b/2") + fastq("c_R3")));
        chunk(job);

        // A chunk line's fields 0, 1 and 3 are its read id, its mate's id and its name; each line
        // is reduced to id>mate:name.
        String pairs = "";
        for (ServerConnection run : job.getItems()) {
            for (String line : lines(job, run)) {
                String[] fields = line.split(",");
                pairs += fields[0] + ">" + fields[1] + ":" + fields[3] + " ";
            }
        }
        // x/2 has no forward mate and is left out. The others are written mate after mate with
        // consecutive ids from 1000000001, and c_F3 pairs with c_R3 just as a/1 pairs with a/2.
        assertEquals("1000000001>1000000002:a/1 1000000002>1000000001:a/2 1000000003>1000000004:b/1 "
            + "1000000004>1000000003:b/2 1000000005>1000000006:c_F3 1000000006>1000000005:c_R3 ", pairs);
    }

    @Test
    public void unknownReadFormatFailsCleanly() throws Exception {
        Project job = job(false);
        job.getReads().add(write("reads.fastq", fastq("r1")));
        // This line is neither a FASTQ, FASTA or CSV record nor a row of numbers, so its format is
        // unknown. The test then requires no runs and no file besides project.xml, even for the
        // good read file.
        job.getReads().add(write("notes.txt", "not a read file\n"));
        chunk(job);

        assertTrue(job.getChildren().isEmpty());
        assertArrayEquals(new String[] {"project.xml"}, new File(job.getWorkDir()).list());
    }

    /**
     * Puts the project under a jobs node of a root node, gives it the shared reference and the
     * paired flag, and saves it before the caller adds reads.
     */
    private static Project job(boolean paired) throws Exception {
        RootNode root = new RootNode();
        JobsNode jobs = new JobsNode();
        root.addChild(jobs);
        Project job = new Project();
        jobs.addChild(job);
        job.getReferences().add(reference);
        job.getParameters().setPaired(paired);
        job.save();
        return job;
    }

    // what the start action does for a job without runs
    private static void chunk(Project job) {
        // The assertions right after this call read the runs at once, so the tests rely on execute
        // having finished chunking by the time it returns.
        new SwingWorkerDialog(new LoadWorker(job, job)).execute();
    }

    private static List<String> lines(Project job, ServerConnection run) throws Exception {
        return Files.readAllLines(new File(job.resolvePath(run.getChunkName())).toPath());
    }

    private static String fastq(String name) {
        return "@" + name + "\nACGTACGTAC\n+\nIIIIIIIIII\n";
    }

    private static String write(String name, String text) throws Exception {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }
}
