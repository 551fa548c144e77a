/*
 * Cuts one loaded image into pieces, either by cell of an equal rows-by-columns grid or by a pixel
 * rectangle, and can file pieces under string ids for later lookup. Cell size is the image size
 * divided by the grid counts. Every getter returns null while no image is loaded.
 */
package com.ixtenor.zoom.gui.common;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageSplitter {

    private BufferedImage image;
    private int rows, columns;
    private Map<String, BufferedImage> blocks = new HashMap<String, BufferedImage>();

    public void load(String fileName) throws IOException {
        // With a 0-by-0 grid, every row and column request is out of range, so only rectangle and
        // id lookups return pieces.
        load(fileName, 0, 0);
    }

    public void load(String fileName, int rows, int columns) throws IOException {
        try (FileInputStream in = new FileInputStream(fileName)) {
            image = ImageIO.read(in);
        }
        this.rows = rows;
        this.columns = columns;
    }

    public void setId(int row, int column, String id) {
        // The piece is taken now, so an out-of-range cell stores null under the id.
        blocks.put(id, get(row, column));
    }

    public void setId(int x, int y, int width, int height, String id) {
        blocks.put(id, get(x, y, width, height));
    }

    public BufferedImage get(int row, int column) {
        // Negative indexes are not caught here and reach getSubimage.
        if (image == null || row >= rows || column >= columns) {
            return null;
        }
        int width = getBlockWidth();
        int height = getBlockHeight();
        return get(width * column, height * row, width, height);
    }

    public BufferedImage get(int x, int y, int width, int height) {
        if (image == null) {
            return null;
        }
        // getSubimage shares pixel data with the source image rather than copying it.
        return image.getSubimage(x, y, width, height);
    }

    public BufferedImage get(String id) {
        if (image == null) {
            return null;
        }
        return blocks.get(id);
    }

    public int getBlockWidth() {
        // Integer division drops the remainder. For example, 100 pixels over 3 columns gives
        // 33-pixel cells and the last pixel column is never part of a cell.
        return image == null || columns == 0 ? 0 : image.getWidth() / columns;
    }

    public int getBlockHeight() {
        return image == null || rows == 0 ? 0 : image.getHeight() / rows;
    }
}
