package com.ixtenor.zoom.gui;

import com.ixtenor.zoom.net.ProcessRunner;

import java.util.EventObject;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The ZoomGuiApp is the main class of the client: it opens the main window with the saved jobs,
 * starts the local mapping server where one is set up and stops it at exit.
 */
public class ZoomGuiApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        ZoomGuiKernel kernel = ZoomGuiKernelSingleton.getInstance();
        ZoomGuiView view = new ZoomGuiView(this, kernel);
        kernel.setView(view);
        ZoomGuiKernel.setBackStage(view.getFrame());
        kernel.loadJobs();
        addExitListener(new ExitListener() {
            public boolean canExit(EventObject event) {
                return true;
            }

            public void willExit(EventObject event) {
                ProcessRunner.stop();
            }
        });
        show(view);
        new Thread(new Runnable() {
            public void run() {
                ProcessRunner.start();
            }
        }).start();
    }

    public static void main(String[] args) {
        Application.launch(ZoomGuiApp.class, args);
    }
}
