package com.ixtenor.zoom.gui.common;

import java.awt.Component;

public interface ClosableTabbedPaneListener {

    /**
     * Called with the tab's component just before that tab is removed.
     */
    public void onClose(Component component);
}
