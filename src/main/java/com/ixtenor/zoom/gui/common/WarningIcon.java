/*
 * Labels a check result with a small coloured dot, green for ok and red for an error, and puts the
 * message in the tooltip.
 */
package com.ixtenor.zoom.gui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that shows an ok or an error mark, with the message as its tooltip.
 */
public class WarningIcon extends JLabel {
    private static final Icon CORRECT = new Mark(new Color(0, 160, 0));
    private static final Icon ERROR = new Mark(Color.RED);

    public WarningIcon() {
        setHorizontalAlignment(CENTER);
    }

    public void setCorrectMessage(String message) {
        setIcon(CORRECT);
        setToolTipText(message);
    }

    /**
     * Unlike setCorrectMessage, this also makes the label visible. A label hidden at start appears
     * on its first error, and a later setCorrectMessage does not hide it again.
     */
    public void setErrorMessage(String message) {
        setIcon(ERROR);
        setToolTipText(message);
        setVisible(true);
    }

    private static class Mark implements Icon {
        private final Color color;

        Mark(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            // A 10-pixel disc drawn one pixel in, so it sits centred in the 12-by-12 icon.
            g.fillOval(x + 1, y + 1, 10, 10);
        }

        public int getIconWidth() {
            return 12;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
