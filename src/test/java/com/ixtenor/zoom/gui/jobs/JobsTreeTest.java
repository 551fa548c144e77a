/*
 * Runs one job end to end and checks how JobsTree shows it. The test writes a random reference
 * with a repeated stretch and two reads into a temporary folder, and has ZoomGuiKernel build a job
 * from them, with mapping served through LocalMapServer on a socket. The job and an older one sit
 * under a JobsNode and are added to the tree on the event thread. The job is then started and
 * polled until it reaches a fixed state value, and a click refreshes the tree. Finally the job
 * node's run and map-token children are checked, and the job is removed again.
 */
package com.ixtenor.zoom.gui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixtenor.zoom.a.i.counter.JobsNode;
import com.ixtenor.zoom.a.i.flag.RootNode;
import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.connection.LocalMapServer;
import com.ixtenor.zoom.gui.ZoomGuiKernel;
import com.ixtenor.zoom.loader.QueryTerm;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A job in the jobs tree, run against the stand-in server (needs a display and Debian bwa). */
public class JobsTreeTest {
    /**
     * JUnit creates this folder before the test and deletes it afterwards; it holds the written
     * input files and is handed to LocalMapServer.start.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aFinishedJobShowsItsRunsAndItsMapTokens() throws Exception {
        ServerSocket socket = LocalMapServer.start(dir);
        // A fixed seed gives the same reference and reads on every run, so the mapping outcome
        // checked below is repeatable.
        Random random = new Random(3);
        String reference = bases(random, 1500);
        String repeat = bases(random, 60);
        // The reference becomes 1500 + 60 + 200 + 60 = 1820 bases, with the repeat at offsets 1500
        // and 1760, so a read from inside the repeat matches two places.
        reference += repeat + bases(random, 200) + repeat;
        // Read "u" is bases 100 to 149 of the random part and read "a" is bases 5 to 54 of the
        // repeat; both are 50 bases long with every quality 'I'.
        final Project project = ZoomGuiKernel.createJob("job", new File[] {write("ref.fa", ">chr\n" + reference + "\n")},
            new File[] {write("r.fastq", fastq("u", reference.substring(100, 150)) + fastq("a", repeat.substring(5, 55)))});
        // the kernel keeps its jobs under these two nodes
        RootNode root = new RootNode();
        JobsNode jobs = new JobsNode();
        root.addChild(jobs);
        jobs.addChild(project);
        // an older job whose name starts like the new one's
        final Project older = new Project();
        older.setTag("job2");
        jobs.addChild(older);

        // A lambda captures only effectively final locals, so the tree built on the event thread
        // comes back through this one-element array.
        final JobsTree[] trees = new JobsTree[1];
        SwingUtilities.invokeAndWait(() -> {
            trees[0] = new JobsTree();
            trees[0].setListener(new JobInspectorPanel());
        });
        final JobsTree tree = trees[0];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The older job goes in first, so the new job becomes the root's second child; the
                // getChild(root, 1) below and the index 0 check after removal depend on this
                // order.
                tree.addJob(older);
                tree.addJob(project);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so the exception is wrapped;
                // invokeAndWait then throws InvocationTargetException and the test fails.
                throw new IllegalStateException(e);
            }
            // With the timer stopped, the test relies on the click dispatched below to refresh the
            // tree.
            tree.getTreeStatusTimer().stop();
        });
        project.start();
        // Polls every 100 ms for at most 60 seconds; on timeout the loop just ends and the
        // assertions below fail instead.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && project.summarizeState() != 273678340) {
            Thread.sleep(100);
        }
        socket.close();
        // a click refreshes the tree, with nothing selected too
        SwingUtilities.invokeAndWait(() -> {
            tree.clearSelection();
            // A single click (count 1) at (1, 1), dispatched directly on the event thread rather
            // than queued.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });

        TreeModel model = tree.getModel();
        Object job = model.getChild(model.getRoot(), 1);
        assertEquals(project, ((IconNode) job).getUserObject());
        // Index 0 of the job node holds the runs and index 1 the map tokens.
        assertEquals(2, model.getChildCount(job));
        IconNode runs = (IconNode) model.getChild(job, 0);
        // There is one child per project item, in item order; the first carries its item as user
        // object and has an icon.
        assertEquals(project.getItems().size(), runs.getChildCount());
        assertEquals(project.getItems().get(0), ((IconNode) runs.getChildAt(0)).getUserObject());
        assertNotNull(((IconNode) runs.getChildAt(0)).getIcon());
        IconNode tokens = (IconNode) model.getChild(job, 1);
        assertEquals(2, tokens.getChildCount());
        assertEquals(Mode.UNIQUE, ((QueryTerm) ((IconNode) tokens.getChildAt(0)).getUserObject()).getKind());
        assertEquals(Mode.ALL, ((QueryTerm) ((IconNode) tokens.getChildAt(1)).getUserObject()).getKind());

        // Selecting the ALL token's node makes that token the first entry of getMapTokenList.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(((IconNode) tokens.getChildAt(1)).getPath())));
        assertEquals(Mode.ALL, tree.getMapTokenList().get(0).getKind());
        SwingUtilities.invokeAndWait(() -> tree.removeJob(project));
        assertEquals(1, model.getChildCount(model.getRoot()));
        assertEquals(older, ((IconNode) model.getChild(model.getRoot(), 0)).getUserObject());
    }

    private static String bases(Random random, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append("ACGT".charAt(random.nextInt(4)));
        }
        return text.toString();
    }

    private static String fastq(String name, String bases) {
        return "@" + name + "\n" + bases + "\n+\n" + bases.replaceAll(".", "I") + "\n";
    }

    private File write(String name, String text) throws Exception {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }
}
