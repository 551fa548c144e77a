package com.ixtenor.zoom.gui.jobs;

import com.ixtenor.zoom.composite.TreeNode;

/**
 * A listener interface for receiving jobs tree events.
 */
public interface JobsTreeListener {

    /**
     * The <code>refresh()</code> method is invoked by JobsTree with the
     * selected TreeNode, or null when nothing is selected.
     * @param m the selected TreeNode
     */
    public void refresh(TreeNode m);
}
