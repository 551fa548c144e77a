/*
 * Draws a dashed rubber-band rectangle in XOR mode from a fixed start point to the current pointer
 * position. Drawing the same rectangle twice cancels it out, so update erases the previous
 * rectangle before drawing the new one and close erases the last one. init must come first because
 * it supplies the graphics and start point.
 */
package com.ixtenor.zoom.gui.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class FocusRect {

    private Graphics2D g;
    private int startX, startY, lastX, lastY;

    public FocusRect() {
    }

    public void init(Graphics2D g, int x, int y) {
        this.g = g;
        startX = x;
        startY = y;
        drawFocus(x, y);
    }

    public void update(int x, int y) {
        drawFocus(lastX, lastY);
        drawFocus(x, y);
    }

    private void drawFocus(int x, int y) {
        g.setPaint(Color.WHITE);
        g.setStroke(stroke);
        g.setXORMode(color);
        // min and abs let the drag go in any direction. For example, start (10,10) and pointer
        // (4,6) draw a 6-by-4 rectangle at (4,6).
        g.drawRect(Math.min(startX, x), Math.min(startY, y), Math.abs(x - startX), Math.abs(y - startY));
        lastX = x;
        lastY = y;
    }

    public void close() {
        drawFocus(lastX, lastY);
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }
    private float dashPattern[] = {5.0f, 3.0f};
    private Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 5.0f, dashPattern, 0.0f);
    private Color color = Color.BLACK;
}
