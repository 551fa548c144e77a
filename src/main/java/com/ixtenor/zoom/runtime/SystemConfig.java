package com.ixtenor.zoom.runtime;

import com.ixtenor.zoom.gui.ZoomGuiKernel;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/** Edition limits of this build. */
public class SystemConfig {

    /** the most servers the server list keeps */
    public static int getRevision() {
        return 8;
    }

    /** tells that the feature is not in this edition; never exits */
    public static void shutdown() {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        JOptionPane.showMessageDialog(ZoomGuiKernel.getBackStage(), "This feature is not available in this edition.");
    }
}
