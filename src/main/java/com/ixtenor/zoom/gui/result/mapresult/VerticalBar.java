/*
 * Keeps one focused column (a position plus the reference id it was set under) and highlights it
 * on the ContentPanel with a full-height rectangle painted in XOR mode. XOR painting the same
 * rectangle twice restores the pixels, so updatePos erases the old highlight by painting it again
 * before painting the new one. update turns a mouse x coordinate into a position in the current
 * range.
 */
package com.ixtenor.zoom.gui.result.mapresult;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class VerticalBar {
    public VerticalBar(ContentPanel contentPanel, Processor processor) {
        this.contentPanel = contentPanel;
        this.processor = processor;
    }

    public void update(int x, int y) {
        int start = processor.getCurRange().getStart();
        // With block width 10, x 37 and range start 200, the position is 203.
        int index = x / processor.getBlockWidth();
        updatePos(index + start);
    }

    public void updatePos(int pos) {
        // Nothing is painted when neither the reference nor the position changed, because painting
        // again would erase the highlight.
        if (!(focusRefId == processor.getCurRefId() && position == pos)) {
            drawFocusBG();
            focusRefId = processor.getCurRefId();
            position = pos;
            drawFocusBG();
        }
    }

    private void drawFocusBG() {
        Graphics2D g = (Graphics2D) contentPanel.getGraphics();
        drawFocusBG(g);
        g.dispose();
    }

    public void drawFocusBG(Graphics2D g) {
        // When the reference has changed since focus was set, nothing is drawn, so the erase step
        // in updatePos does nothing in that case.
        if (focusRefId != processor.getCurRefId()) {
            return;
        }
        // use the specific color to draw the focus area
        g.setPaint(Color.WHITE);
        g.setXORMode(xorColor);
        int left = processor.getBlockWidth() * (position - processor.getCurRange().getStart());
        int width = processor.getBlockWidth();

        Rectangle viewRect = processor.getVisibleRect();
        // Paints only when the column overlaps the visible rectangle horizontally.
        if (left + width > viewRect.x && left < viewRect.x + viewRect.width) {
            g.fillRect(left, viewRect.y, width, processor.getViewPort().height);
        }
    }

    private ContentPanel contentPanel;
    private Processor processor;

    /**
     * -1 means no column has been focused yet.
     */
    private int focusRefId = -1;
    private int position = -1;
    private Color xorColor = new Color(200, 225, 250);
}
