package com.ixtenor.zoom.gui.jobs;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that carries the icon the jobs tree shows for it.
 */
public class IconNode extends DefaultMutableTreeNode {
    private Icon icon;

    public IconNode(Object userObject) {
        super(userObject);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
