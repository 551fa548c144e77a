package com.ixtenor.zoom.gui;

/**
 * The ZoomGuiKernelSingleton hands out the one kernel of the running client.
 */
public class ZoomGuiKernelSingleton {
    private static ZoomGuiKernel instance;

    public static synchronized ZoomGuiKernel getInstance() {
        if (instance == null) {
            instance = new ZoomGuiKernel();
        }
        return instance;
    }
}
