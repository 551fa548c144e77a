/*
 * Launches the whole application and checks that its main window shows with a menu bar, the jobs
 * tree and the result tabs inside it. data.path is first pointed at a new temporary directory, so
 * jobs are read from and kept in an empty folder.
 */
package com.ixtenor.zoom.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.Test;

import com.ixtenor.zoom.settings.SettingsManager;

public class ZoomGuiAppTest {

    @Test
    public void startsWithItsMainWindow() throws Exception {
        SettingsManager.setProperty("data.path", Files.createTempDirectory("jobs").toString());
        Application.launch(ZoomGuiApp.class, new String[0]);
        // The window is built asynchronously after launch, so the back stage is polled every 100
        // ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!(ZoomGuiKernel.getBackStage() instanceof Frame && ZoomGuiKernel.getBackStage().isShowing())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        final JFrame frame = (JFrame) ZoomGuiKernel.getBackStage();
        assertTrue(frame.isShowing());
        // The component checks run on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ZoomGuiView view = ZoomGuiKernelSingleton.getInstance().getView();
                assertTrue(frame.getJMenuBar().getMenuCount() > 0);
                assertTrue(SwingUtilities.isDescendingFrom(view.getJobsTree(), frame));
                assertTrue(SwingUtilities.isDescendingFrom(view.getResultTabs(), frame));
            }
        });
    }
}
