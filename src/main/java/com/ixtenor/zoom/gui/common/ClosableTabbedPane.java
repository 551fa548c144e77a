/*
 * Provides a tabbed pane in which each tab carries a small painted close cross, optionally
 * followed by an extra icon. The pane listens to its own mouse clicks and hit-tests them against
 * the cross's last painted position. A click on the cross first tells the registered listener
 * which component is closing, then removes the tab. The cross can only be found on tabs added
 * through the addTab overloads here, because the click handler expects every tab icon to be a
 * CloseTabIcon.
 */
package com.ixtenor.zoom.gui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class ClosableTabbedPane extends JTabbedPane implements MouseListener {

    private ClosableTabbedPaneListener closeListener;

    public ClosableTabbedPane() {
        super();
        this.addMouseListener(this);
    }

    @Override
    public void addTab(String title, Component component) {
        // The two-argument form is routed to the three-argument one so that tabs added this way
        // also get the close cross.
        this.addTab(title, component, null);
    }

    public void addTab(String title, Component component, Icon extraIcon) {
        super.addTab(title, new CloseTabIcon(extraIcon), component);
    }

    public void mouseClicked(MouseEvent e) {
        // tabForCoordinate gives -1 when the click is not on any tab, such as on the content area.
        int tabNumber = getUI().tabForCoordinate(this, e.getX(), e.getY());

        if (tabNumber < 0) {
            return;
        }
        // The cross's position is known only after the tab has been painted, since paintIcon is
        // what records it.
        CloseTabIcon cti = (CloseTabIcon)getIconAt(tabNumber);
        if (cti.getBounds().contains(e.getX(), e.getY())) {
            if (closeListener != null) {
                Component component = getComponentAt(tabNumber);
                // The listener runs before removal, so the component it receives is still inside
                // the pane.
                closeListener.onClose(component);
            }
            this.removeTabAt(tabNumber);
        }
    }

    public void mousePressed(MouseEvent me) {
    }

    public void mouseReleased(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {

    }

    public void mouseExited(MouseEvent me) {
    }

    /**
     * Icon that paints the close cross and then any extra icon to its right, remembering where the
     * cross was drawn for click testing.
     */
    private class CloseTabIcon implements Icon {

        /**
         * These hold the coordinates from the last paintIcon call and stay 0 until the first
         * paint.
         */
        private int x_pos;
        private int y_pos;
        private int width;
        private int height;
        private Icon fileIcon;

        public CloseTabIcon(Icon fileIcon) {
            this.fileIcon = fileIcon;
            width = 16;
            height = 16;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            this.x_pos = x;
            this.y_pos = y;
            Color col = g.getColor();
            g.setColor(Color.black);
            // Everything is shifted 2 pixels down. The four edges form a 14-by-14 box, and three
            // parallel lines on each diagonal draw a thick X.
            int y_p = y + 2;
            g.drawLine(x + 1, y_p, x + 12, y_p);
            g.drawLine(x + 1, y_p + 13, x + 12, y_p + 13);
            g.drawLine(x, y_p + 1, x, y_p + 12);
            g.drawLine(x + 13, y_p + 1, x + 13, y_p + 12);
            g.drawLine(x + 3, y_p + 3, x + 10, y_p + 10);
            g.drawLine(x + 3, y_p + 4, x + 9, y_p + 10);
            g.drawLine(x + 4, y_p + 3, x + 10, y_p + 9);
            g.drawLine(x + 10, y_p + 3, x + 3, y_p + 10);
            g.drawLine(x + 10, y_p + 4, x + 4, y_p + 10);
            g.drawLine(x + 9, y_p + 3, x + 3, y_p + 9);
            g.setColor(col);
            if (fileIcon != null) {
                // The extra icon starts 16 pixels right of the cross, just past its reserved
                // width.
                fileIcon.paintIcon(c, g, x + width, y_p);
            }
        }

        public int getIconWidth() {
            // The width covers the cross plus the extra icon so the tab leaves room for both. The
            // height stays 16 whatever the extra icon's size.
            return width + (fileIcon != null ? fileIcon.getIconWidth() : 0);
        }

        public int getIconHeight() {
            return height;
        }

        /**
         * The hit area is only the 16-by-16 cross, so clicks on the extra icon do not close the
         * tab.
         */
        public Rectangle getBounds() {
            return new Rectangle(x_pos, y_pos, width, height);
        }
    }

    public void setListener(ClosableTabbedPaneListener closeListener) {
        this.closeListener = closeListener;
    }
}
