/*
 * Drives jobs through ZoomGuiKernel the way the main window would. One test checks how createJob
 * sorts read files by suffix into plain, secondary and paired lists. The other starts a local map
 * server and runs a generated job. It stops the job mid-run, reloads it with a fresh kernel,
 * reruns it to the end, counts its hits and removes it. Each fresh kernel gets its own view from
 * kernel(), and finish waits for the runs to settle before any state is compared.
 */
package com.ixtenor.zoom.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.connection.LocalMapServer;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.reader.io.Setting;
import com.ixtenor.zoom.settings.SettingsManager;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreeModel;

import org.jdesktop.application.Application;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the main window through the kernel: new job, start, stop, restart, remove (needs a display and bwa). */
public class ZoomGuiKernelTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void readFilesAreSortedBySuffixSettings() throws Exception {
        File ref = write("ref.fa", ">r\nACGT\n");
        // Under the suffix settings in effect, the .csfasta files become the reads and the .qual
        // files their entries in the same order, while notes.doc matches no suffix and is left
        // out.
        Project single = ZoomGuiKernel.createJob("s", new File[] {ref},
            files("a.csfasta", "a.qual", "b.csfasta", "b.qual", "notes.doc"));
        assertEquals(Arrays.asList(path("a.csfasta"), path("b.csfasta")), single.getReads());
        assertEquals(Arrays.asList(path("a.qual"), path("b.qual")), single.getReads().getEntries());
        assertFalse(single.getParameters().isPaired());

        // x_1 and x_2 become a forward and reverse pair even though they are given in the other
        // order; y.fastq stays an unpaired read, and the parameters switch to paired.
        Project paired = ZoomGuiKernel.createJob("p", new File[] {ref}, files("x_2.fastq", "x_1.fastq", "y.fastq"));
        assertEquals(Arrays.asList(path("x_1.fastq")), paired.getForwardReads());
        assertEquals(Arrays.asList(path("x_2.fastq")), paired.getReverseReads());
        assertEquals(Arrays.asList(path("y.fastq")), paired.getReads());
        assertTrue(paired.getParameters().isPaired());

        // A list where one .csfasta has its .qual and another has none is rejected with
        // IllegalArgumentException, as is a list with no read file at all.
        try {
            ZoomGuiKernel.createJob("m", new File[] {ref}, files("a.csfasta", "a.qual", "c.csfasta"));
            fail("a list with and without secondary files");
        } catch (IllegalArgumentException expected) {
        }
        try {
            ZoomGuiKernel.createJob("n", new File[] {ref}, files("notes.doc"));
            fail("no read file");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aJobIsStoppedKeptOverARestartRerunAndRemoved() throws Exception {
        ServerSocket socket = LocalMapServer.start(dir);
        // The chunk size is a third of the 30000 reads written below.
        SettingsManager.setProperty("chunk.reads", "10000");
        // A fixed seed makes the reference and the reads the same on every run.
        Random random = new Random(7);
        StringBuilder reference = new StringBuilder();
        while (reference.length() < 5000) {
            reference.append("ACGT".charAt(random.nextInt(4)));
        }
        File ref = write("ref.fa", ">chr\n" + reference + "\n");
        StringBuilder fastq = new StringBuilder();
        for (int i = 0; i < 30000; i++) {
            // The start is drawn below the length minus 40, so each 40-base read is an exact
            // substring of the reference; the later count expects one hit per read, 30000 in all.
            int at = random.nextInt(reference.length() - 40);
            fastq.append("@r" + i + "\n" + reference.substring(at, at + 40) + "\n+\n" + "I".repeat(40) + "\n");
        }
        File reads = write("r.fastq", fastq.toString());

        final ZoomGuiKernel kernel = kernel();
        final Project project = ZoomGuiKernel.createJob("job", new File[] {ref}, new File[] {reads});
        // addJob throws checked exceptions, so the Runnable handed to invokeAndWait wraps them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                kernel.addJob(project);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Job > Stop while a run collects its hits
        kernel.startMission();
        long end = System.currentTimeMillis() + 60000;
        // Polls every millisecond for up to 60 seconds until some run is in the state collecting
        // looks for, so the cancel lands while a run is going rather than before it.
        while (System.currentTimeMillis() < end && !collecting(project)) {
            Thread.sleep(1);
        }
        kernel.cancelMission();
        finish(project);
        // Each run must report the same summarized state after the cancel, and the reloaded job
        // must report it too, which shows the stopped state was saved and read back.
        for (ServerConnection run : project.getItems()) {
            assertEquals(273678344, run.summarizeState());
        }

        // A new kernel stands in for a restart of the application; loadJobs must find exactly the
        // one job, under its tag.
        final ZoomGuiKernel restarted = kernel();
        SwingUtilities.invokeAndWait(() -> restarted.loadJobs());
        assertEquals(1, restarted.getJobs().size());
        Project loaded = restarted.getJobs().get(0);
        assertEquals("job", loaded.getTag());
        assertEquals(273678344, loaded.summarizeState());

        restarted.startMission();
        finish(loaded);
        // The server is closed only after the rerun has finished.
        socket.close();
        assertEquals(273678340, loaded.summarizeState());
        // Lines are counted in every file that each run's select(Mode.ALL) names, read from the
        // job's work directory.
        int hits = 0;
        for (ServerConnection run : loaded.getItems()) {
            for (Setting file : run.select(Mode.ALL)) {
                hits += Files.readAllLines(new File(loaded.getWorkDir(), file.getName()).toPath()).size();
            }
        }
        assertEquals(30000, hits);
        // A third kernel checks that the finished state was saved as well.
        final ZoomGuiKernel again = kernel();
        SwingUtilities.invokeAndWait(() -> again.loadJobs());
        assertEquals(273678340, again.getJobs().get(0).summarizeState());

        // the person answers the confirmation
        final Timer person = new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // In every showing dialog, the first button found depth first is clicked.
                    buttons((JDialog) window)[0].doClick();
                }
            }
        });
        person.start();
        // removeJob runs on the event thread while the timer answers its dialog; afterwards the
        // work directory must be gone and the jobs tree empty.
        SwingUtilities.invokeAndWait(() -> again.removeJob());
        person.stop();
        assertFalse(new File(loaded.getWorkDir()).exists());
        TreeModel model = again.getView().getJobsTree().getModel();
        assertEquals(0, model.getChildCount(model.getRoot()));
    }

    /**
     * True as soon as any run of the project is in the state that the stop test waits for.
     */
    private static boolean collecting(Project project) {
        for (ServerConnection run : project.getItems()) {
            if (run.getState() == 272629763) {
                return true;
            }
        }
        return false;
    }

    // waits for the job's runs to end and for their workers to save the job on the event thread
    private static void finish(Project project) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        // Polls every 100 ms for up to two minutes while the state stays at that value, then gives
        // the workers half a second; the empty invokeAndWait returns only after the event thread
        // has handled every event queued before it.
        while (System.currentTimeMillis() < end && project.summarizeState() == 273678338) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
    }

    // a kernel with its main window, as the application builds it; the tree's timer reports to the last one
    private static ZoomGuiKernel kernel() throws Exception {
        final ZoomGuiKernel kernel = new ZoomGuiKernel();
        SwingUtilities.invokeAndWait(() -> {
            kernel.setView(new ZoomGuiView((ZoomGuiApp) Application.getInstance(ZoomGuiApp.class), kernel));
            ZoomGuiKernelSingleton.getInstance().setView(kernel.getView());
        });
        return kernel;
    }

    /**
     * A button's own children are not searched, since collect stops at the button.
     */
    private static JButton[] buttons(JDialog dialog) {
        java.util.List<JButton> found = new java.util.ArrayList<JButton>();
        collect(dialog, found);
        return found.toArray(new JButton[0]);
    }

    private static void collect(java.awt.Container container, java.util.List<JButton> found) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JButton) {
                found.add((JButton) c);
            } else if (c instanceof java.awt.Container) {
                collect((java.awt.Container) c, found);
            }
        }
    }

    private File[] files(String... names) throws Exception {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // Empty files are enough here, because the sorting test compares only paths.
            files[i] = write(names[i], "");
        }
        return files;
    }

    private String path(String name) throws Exception {
        // Canonical paths, since the job's file lists are compared against them.
        return new File(dir.getRoot(), name).getCanonicalPath();
    }

    private File write(String name, String text) throws Exception {
        File file = new File(dir.getRoot(), name);
        // Writes with the platform's default charset; all the text written here is ASCII.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }
}
