/*
 * Swing panel that paints mapped reads against a reference range held by a Processor, either as a
 * coverage plot in thumbnail mode or as stacked rows of per-base image blocks in detailed mode.
 * paint picks the mode from processor.isThumbnail(). The detailed path walks the processor's read
 * deltas with their layer numbers and hands each visible read to a ReadRender subclass, which
 * moves a pixel cursor one block per reference column as it replays the read's exact, insertion
 * and deletion segments. The mouse handlers turn pixel x into reference positions through offset()
 * to zoom, select a new range or fill a tooltip, so setProcessor must run before they fire.
 */
package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.codec.Segment;
import com.ixtenor.zoom.fasta.ByteBlock;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.reader.sample.Complement;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.settings.SettingsManager;
import com.ixtenor.zoom.gui.common.FocusRect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * The panel which displays the alignments.
 *
 */
public class ContentPanel extends JPanel {

    /**
     * Source of range, zoom, block size, reads and coverage; the listeners use it without a null
     * check, so it must be set through setProcessor before mouse events arrive.
     */
    private Processor processor;
    private FocusRead focusRead;
    /**
     * Size last accepted by changeCanvas; paint draws nothing while it is null, and the drawing
     * code uses its height to flip y so row 0 sits at the bottom.
     */
    private Dimension canvasSize;
    private FocusRect focusRect;
    private VerticalBar verticalBar;
    /**
     * Component graphics obtained on mouse press in thumbnail mode and disposed on release, so it
     * is live only while a selection rectangle is being dragged.
     */
    private Graphics2D graphics;
    /**
     * Block images for the current block width and height, fetched at the start of showDetailed
     * and shared by the read renderers, which read it while drawing.
     */
    private BlocksSingleton.ImageSet imageSet;

    /**
     * Constructor.
     */
    public ContentPanel() {
        initComponents();

        addMouseWheelListener(new MouseWheelListener() {

            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                // A rotation of 0 carries no direction (for example, a fine-grained wheel step),
                // so it is ignored rather than passed to zoom.
                int direction = event.getWheelRotation();
                if (direction == 0) {
                    return;
                }

                // The zoom is centred on the reference position under the pointer, not on the
                // pixel.
                int x = offset(event.getX());
                processor.zoom(x, direction);
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // Without data there is nothing to select, so no rectangle is started;
                // mouseReleased then finds focusRect null and returns.
                if (!processor.hasData()) {
                    return;
                }

                if (processor.isThumbnail()) {
                    // Draws straight onto the component's graphics so the rubber band shows during
                    // the drag without a repaint.
                    graphics = (Graphics2D) getGraphics();
                    focusRect = new FocusRect();
                    focusRect.init(graphics, event.getX(), event.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                if (processor.isThumbnail()) {
                    if (focusRect == null) {
                        return;
                    }

                    // The rectangle is closed before the graphics it draws on is disposed.
                    focusRect.close();
                    graphics.dispose();

                    // The two x values are ordered so dragging right-to-left works too; the end is
                    // one past the position of the rightmost pixel column. With range start 500,
                    // zoom 2.0 and a drag from x=60 to x=20, the new span is 510 to 531.
                    processor.setCurRange(new Span(processor.getCurRefId(),
                            offset(Math.min(focusRect.getStartX(), focusRect.getLastX())),
                            offset(Math.max(focusRect.getStartX(), focusRect.getLastX())) + 1));

                    focusRect = null;
                    if (!MapResultPanel.forceRefresh)
                        return;
                }

                // In detailed mode a click moves the focused read and the vertical bar to the
                // clicked point.
                focusRead.update(event.getX(), event.getY());
                verticalBar.update(event.getX(), event.getY());
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent event) {
                // Drags are ignored unless mousePressed started a rectangle in thumbnail mode.
                if (focusRect == null) {
                    return;
                }

                focusRect.update(event.getX(), event.getY());
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                if (!processor.hasData()) {
                    setToolTipText(null);
                } else {
                    int refPos = offset(event.getX());
                    // The pixel's reference coordinate is mapped back through the reference
                    // mapping before being shown as the position.
                    refPos = processor.getRefDeployMG().inverseMapIndex(refPos);

                    int coverage = 0;

                    try {

                        // A failed coverage lookup shows 0 rather than dropping the tooltip.
                        coverage = processor.getCoverager().averageAt(processor.getCurRefId(),
                                offset(event.getX()));

                    } catch (InterruptedException | IOException e) {
                        coverage = 0;
                    }
                    // The tooltip joins the position and coverage with the two label pieces held
                    // in motionStrings.
                    setToolTipText(motionStrings[0] + refPos + motionStrings[1] + coverage);
                }
            }
        });
    }

    /**
     * Converts a pixel x into a reference coordinate: range start plus x divided by zoom,
     * truncated. With start 500, zoom 2.5 and x=100 the result is 540.
     */
    private int offset(int x) {
        return processor.getCurRange().getStart() + (int) (x / processor.getZoom());
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Painting can be requested before the processor, its data or the canvas size exist, so
        // the panel is then left empty.
        if ((processor == null) || !processor.hasData() || canvasSize == null)
            return;

        Rectangle visible = getVisibleRect();
        Graphics2D g2 = (Graphics2D) g;
        g2.setBackground(Color.WHITE);

        // Only the visible part is cleared and redrawn, which keeps painting cost tied to the
        // viewport rather than the full canvas.
        g2.clearRect(visible.x, visible.y, visible.width, visible.height);

        if (processor.isThumbnail()) {
            showThumbnail(g2);
            if (!MapResultPanel.forceRefresh)
                return;
        }
        showDetailed(g2);
    }

    /**
     * Returns true only when the size actually changed, so the caller can tell whether layout
     * needs redoing; the given Dimension object itself is kept, not a copy.
     */
    public boolean changeCanvas(Dimension size) {
        if ((canvasSize != null) && canvasSize.equals(size)) {
            return false;
        }

        canvasSize = size;
        setSize(size);
        setPreferredSize(size);

        return true;
    }

    /**
     * Draw coverage picture (of coverage, insertion and deletion.)
     */
    private void showThumbnail(Graphics2D g2) {
        try {
            // Each of the three overlays is drawn only when its setting key in strings is enabled,
            // coverage first and deletion last, so later ones paint over earlier ones.
            if (SettingsManager.isEnabled(strings[0])) {
                drawCoverage(0, g2, Color.BLACK);
            }

            if (SettingsManager.isEnabled(strings[1])) {
                drawCoverage(1, g2, Color.BLUE);
            }

            if (SettingsManager.isEnabled(strings[2])) {
                drawCoverage(2, g2, Color.BLACK);
            }
        } catch (InterruptedException | IOException e) {
            Logger.getLogger(ContentPanel.class.getName()).log(Level.SEVERE, null, e);
            // The interrupt flag is set again so code further up the thread can still see the
            // interruption after it is logged here.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @param type - 0: coverage; 1: insertion; 2: deletion
     * @throws IOException
     * @throws InterruptedException
     */
    private void drawCoverage(int type, Graphics2D g2, Color c) throws InterruptedException, IOException {
        boolean bnoReturn = MapResultPanel.forceRefresh;
        int width = canvasSize.width;
        int height = canvasSize.height;
        int refId = processor.getCurRefId();

        // The peak is raised to at least 3 so the scale divisions below never divide by zero and
        // tiny peaks still get a readable ruler.
        int max = Math.max(processor.getCoverager().peakAt(refId), 1);
        max = Math.max(max, 3);

        // The ruler is drawn once per overlay, using the same max as the curve so tick marks and
        // curve share one scale.
        drawCoverageRuler(g2, max);

        int start = processor.getCurRange().getStart();
        int len = processor.getCurRange().length();

        int prev = 0;
        int cur;
        int loc;
        g2.setStroke(new BasicStroke(1));
        g2.setColor(c);

        for (int i = 0; i < width; i++) {
            // Pixel column i covers reference position start + i*len/width; the product is done in
            // long so large ranges cannot overflow int. With start 1000, len 5000 and width 500,
            // column 10 maps to position 1100.
            loc = (int) (start + (long) i * len / width);

            // The window is 10 percent wider than one column's share of the range, so neighbouring
            // windows overlap slightly; with len 5000 and width 500 it is 11 positions.
            int span = (int) (1.1 * len / width);

            cur = 0;
            switch (type) {
                case 0: // coverage
                    // Coverage uses the window average, while insertion and deletion use the
                    // window maximum and minimum.
                    cur = processor.getCoverager().averageWindow(refId, loc, span);

                    if (!bnoReturn) {
                        break;
                    }
                    // fall through
                case 1: // insertion
                    cur = processor.getCoverager().maxWindow(refId, loc, span);
                    if (!bnoReturn) {
                        break;
                    }
                    // fall through
                case 2: // deletion
                    cur = processor.getCoverager().minWindow(refId, loc, span);
                    break;
            }

            // draw line
            g2.drawLine(i - 1, height - 1 - (height - 1) * prev / max,
                    i, height - 1 - (height - 1) * cur / max);
            prev = cur;

            if (bnoReturn)
               return;
        }
    }

    /**
     * Picks a tick step from the series 1, 2, 5, 10, 20, 50 and so on, taking the first step that
     * gives fewer than five ticks under max, then draws ticks and labels up from the bottom.
     */
    private void drawCoverageRuler(Graphics2D g2, int max) {
        boolean bnoReturn = MapResultPanel.forceRefresh;
        int height = canvasSize.height;
        int[] numbers = new int[100];
        numbers[0] = 1;
        numbers[1] = 2;
        numbers[2] = 5;
        int unit = -1;

        for (int i = 0; i < numbers.length; i++) {
            if (bnoReturn) {
                throw new AssertionError();
            }

            if (i >= 3) {
                // From the fourth entry on, each entry is ten times the one three places back,
                // which extends the 1, 2, 5 pattern by decades as far as the loop needs.
                numbers[i] = numbers[i - 3] * 10;
            }

            // For max 37 the loop checks 37/1, 37/2 and 37/5, which are all 5 or more, then 37/10
            // = 3, so the unit is 10.
            if (max / numbers[i] < 5) {
                unit = numbers[i];

                break;
            }
        }

        assert unit > 0;

        g2.setStroke(new BasicStroke(1));
        g2.setColor(Color.GRAY);

        // The font family name is taken from strings[3].
        Font font = new Font(strings[3], Font.PLAIN, 10);
        g2.setFont(font);

        final int space = 5;
        FontMetrics metrics = g2.getFontMetrics();

        int x = -1;
        int num = 0;

        // A one-pixel vertical axis is drawn at x=-1, so only a column just off the left edge is
        // filled.
        g2.fillRect(x, 0, 1, height);
        while (true) {
            num += unit;

            // Ticks follow the curve's scale; for max 37 and unit 10, ticks go at 10, 20 and 30,
            // and the tick for 40 would be above the top edge, which ends the loop.
            int y = height - 1 - (height - 1) * num / max;
            if (y <= 0) {
               if (bnoReturn) {
                   bnoReturn = false;
                   continue;
               }
               if (!bnoReturn)
                   return;
            }
            g2.fillRect(x, y, 1 + space, 1);

            // The label sits just right of the tick and is lifted by half the font ascent so it is
            // centred on the tick line.
            g2.drawString(new Integer(num).toString(), x + 1 + space + 2, y + metrics.getAscent() / 2 - 1);
            if (bnoReturn)
                break;
        }
    }

    /**
     * Draw detailed alignments.
     * @param g2
     */
    private void showDetailed(Graphics2D g2) {
        boolean bnoReturn = MapResultPanel.forceRefresh;
        int width = canvasSize.width;
        int height = canvasSize.height;

        int blockW = processor.getBlockWidth();
        int blockH = processor.getBlockHeight();
        // The images are fetched for the current block size before any read is drawn, because the
        // renderers read imageSet.
        imageSet = BlocksSingleton.get(blockW, blockH);

        // Both calls are made for their effect: they reload drawReadEnd and drawAdaptor from
        // settings so this paint uses current values.
        isDrawReadEnd();
        isDrawAdaptor();

        Rectangle visible = getVisibleRect();

        int start = processor.getCurRange().getStart();
        int end = processor.getCurRange().getEnd();

        // Rows are counted up from the bottom, so the visible rectangle is turned into a band
        // measured from the canvas bottom. With height 1000, visible y 600, visible height 200 and
        // block height 10, min is 200 and max is 400, giving rows 20 up to but not including 40.
        int min = height - visible.y - visible.height;
        int max = height - visible.y;
        int startLine = min / blockH;
        int endLine = (max - 1) / blockH + 1;

        int x;
        int y;
        Delta[] reads = processor.getReadDeployMGs();
        int[] lines = processor.getReadLayers();

        for (int i = 0; i < reads.length; i++) {
            Delta read = reads[i];
            int offset = read.getOffset();
            int line = lines[i];

            if (bnoReturn)
                return;

            // Reads are taken to be ordered by offset, so the first read starting beyond the range
            // end plus two columns ends the loop.
            if (offset >= end + 2 && !bnoReturn)
                break;

            if (line < startLine) {
                continue;
            }

            if ((line >= endLine) && !bnoReturn) {
                continue;
            }

            // The two-column margin on each side keeps reads whose end or adaptor blocks, drawn up
            // to two blocks outside the read, still reach into view.
            if (offset + read.getSourceLength() <= start - 2)
                continue;

            // x is measured in blocks from the range start, and y puts layer 0 in the bottom row
            // of the canvas.
            x = blockW * (offset - start);
            y = height - blockH * (line + 1);

            drawRead2(g2, read, x, y);

            if (bnoReturn)
                break;
        }

        // The focused read and vertical bar are drawn after all reads so they sit on top.
        focusRead.drawFocus(g2);
        verticalBar.drawFocusBG(g2);
    }

    /**
     * Draws one read block by block.
     */
    private void drawRead(Graphics2D g2, Delta read, int x, int y) {
        try {
            SequenceRecord map = processor.getMapLoader().resolveSource(read.getOwner());
            com.ixtenor.zoom.segment.Segment readMap = processor.getMapLoader().resolveTarget(read.getOwner());
            int blockW = processor.getBlockWidth();
            processor.getBlockHeight();
            byte[] seq = map.getBases();
            if (map.isColorSpace() && !drawColorSpace) {
                seq = readMap.getPayload();
            }

            byte[] colors = null;
            boolean drawColor = drawColorSpace && map.isColorSpace();

            int jump = 0;
            boolean forward = readMap.isLeft();

            if (drawColor) {
                // draw colorspace
                if (forward) {
                    jump = -blockW / 2;
                } else {
                    jump = blockW / 2;
                }
                x += jump;
            }
            if (!forward) {
                // reverse complement
                seq = Complement.reverseComplement(seq);
            }

            colors = readMap.getExtra();
            ByteBlock refSequence = processor.getBackgroundLetters();

            int start = processor.getCurRange().getStart();
            int seqP = 0; // position in the sequence, with padded gap

            // draw other: red end, secondary adaptor, primary adaptor
            if (drawColor && forward) {
                if (drawReadEnd) {
                    g2.drawImage(imageSet.primary, x - blockW *
                            (drawAdaptor ? 2 : 1), y, null);
                }

                if (drawAdaptor) {
                    g2.drawImage(imageSet.secondaryGrid[seq[seqP]], x - blockW, y,
                            null);
                }
                seqP++;
            } else if (drawReadEnd) {
                g2.drawImage(imageSet.primary, x - blockW, y, null);
            }

            BufferedImage extra = null;
            int extraX = 0;
            byte type = 0;
            for (Iterator<?> it =
                    read.getOps().iterator();
                    it.hasNext();) {

                Segment seg = (Segment) it.next();
                type = seg.getType();

                switch (type) {
                    case 0: // exact
                        for (int i = 0; i < seg.length; i++) {
                            if (drawColor) {
                                if (colors != null && colors[forward ?
                                        seqP - 1 : colors.length - 1 - seqP] == '1') {
                                    g2.drawImage(imageSet.tertiary, x, y, null);
                                }
                            } else {
                                int curPos = start + (x - jump) / blockW;

                                if (Character.toUpperCase(refSequence.getByte(curPos)) !=
                                        Character.toUpperCase(seq[seqP])) {
                                    g2.drawImage(imageSet.tertiary, x, y, null);
                                }
                            }

                            // draw blocks
                            g2.drawImage(imageSet.primaryGrid[seq[seqP]], x, y, null);

                            seqP++;
                            x += blockW;
                        }

                        break;
                    case 16: // insertion
                        // handle adjacent insertion nodes
                        if (extra != null) {
                            // draw half white part
                            g2.drawImage(imageSet.extraB, extraX, y, null);
                            g2.drawImage(extra, extraX, y, null);
                        }

                        extra = seg.length > 1 ? imageSet.extraA
                                : imageSet.fourthGrid[seq[seqP]];
                        extraX = x - (blockW + 1) / 2;
                        seqP += seg.length;
                        break;
                    case 32: // deletion
                        for (int i = 0; i < seg.length; i++) {
                            int backGrd = refSequence.getByte(start + (x - jump) / blockW);

                            if (backGrd > 0) {
                                // draw dots
                                g2.drawImage(imageSet.tertiary, x, y, null);
                            }

                            x += blockW;
                        }

                        break;
                }
            }

            if (drawColor && !forward) {
                if (drawAdaptor) {
                    g2.drawImage(imageSet.tertiaryGrid[seq[seqP]], x, y, null);
                    x += blockW;
                    seqP++;
                }
            }

            if (drawReadEnd) {
                g2.drawImage(imageSet.secondary, x, y, null);
                x += blockW;
            }

            // draw the last insertion that was pending...
            if (extra != null) {
                g2.drawImage(imageSet.extraB, extraX, y, null);
                g2.drawImage(extra, extraX, y, null);

                extra = null;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws one read: picks the bases, chooses a renderer for letter or colour-space display,
     * draws the leading end and adaptor blocks, replays the read's segments through the renderer,
     * then draws the trailing blocks and lets the renderer flush any pending insertion mark.
     */
    private void drawRead2(Graphics2D g2, Delta read, int x, int y) {
        boolean bnoReturn = MapResultPanel.forceRefresh;
        try {
            SequenceRecord map = processor.getMapLoader().resolveSource(read.getOwner());
            com.ixtenor.zoom.segment.Segment readMap = processor.getMapLoader().resolveTarget(read.getOwner());
            byte[] seq = map.getBases();

            // A colour-space read that is shown in letter mode uses the segment's payload instead
            // of the record's bases.
            if (map.isColorSpace() && !drawColorSpace) {
                seq = readMap.getPayload();
            }

            boolean drawColor = drawColorSpace && map.isColorSpace();
            boolean forward = readMap.isLeft();

            // reverse complement
            if (!forward) {
                // Reverse-strand reads are reverse-complemented so the bases line up left to right
                // with the reference.
                seq = Complement.reverseComplement(seq);
            }

            ReadRender readRender;

            if (drawColor) {
                readRender = new CSReadRender();
            } else {
                readRender = new NNReadRender();
            }

            readRender.init(map, readMap, g2, x, y, seq, forward);
            // x is reloaded from the renderer because the colour-space renderer reports a position
            // half a block off the first column.
            x = readRender.getX();

            // draw other: red end, secondary adaptor, primary adaptor
            if (drawColor && forward) {
                if (drawReadEnd) {
                    // For forward colour-space reads the read-end block goes two blocks left when
                    // an adaptor block also has to fit, otherwise one.
                    g2.drawImage(imageSet.primary, x - readRender.getBlockWidth() *
                            (drawAdaptor ? 2 : 1), y, null);
                }

                if (drawAdaptor) {
                    // The adaptor block shows the first base of the read one block left of its
                    // start.
                    g2.drawImage(imageSet.secondaryGrid[seq[0]],
                                    x - readRender.getBlockWidth(), y, null);

                    if (bnoReturn && drawReadEnd) {
                        g2.drawImage(imageSet.primary, x - readRender.getBlockWidth(), y, null);
                    }
                }
            } else if (drawReadEnd) {
                g2.drawImage(imageSet.primary, x - readRender.getBlockWidth(), y, null);
            }

            // whether the trailing adaptor may be drawn
            boolean drawTrailer = drawColor;
            for (Iterator<?> it =
                    read.getOps().iterator();
                    it.hasNext();) {
                Segment seg = (Segment) it.next();
                byte type = seg.getType();

                if (bnoReturn) {
                    drawTrailer = type != 0;
                    break;
                }

                // Segment type 0 fills one column per base, 16 inserts bases between columns
                // without moving the cursor, and 32 advances one column per deleted reference
                // base; other types are skipped.
                switch (type) {
                    case 0: // exact
                        for (int i = 0; i < seg.length; i++) {
                            readRender.pushLineUp();
                        }

                        break;
                    case 16: // insertion
                        // handle adjacent insertion nodes
                        readRender.pushInsertion(seg.length);
                        break;
                    case 32: // deletion
                        for (int i = 0; i < seg.length; i++) {
                            readRender.pushDeletion();
                        }

                        break;
                }
            }

            x = readRender.getX();

            // Reverse colour-space reads draw their adaptor after the last column, using the last
            // base of the sequence.
            if (drawTrailer && !forward) {
                if (drawAdaptor) {
                    g2.drawImage(imageSet.tertiaryGrid[seq[seq.length - 1]], x, y,
                            null);
                    x += readRender.getBlockWidth();
                }
            }

            if (drawReadEnd) {
                g2.drawImage(imageSet.secondary, x, y, null);
                x += readRender.getBlockWidth();
            }

            // finish must come last so a pending insertion mark is painted over the blocks drawn
            // to its right.
            readRender.finish();
        } catch (Exception e) {
            // A read that fails to resolve or draw is logged and skipped, so the remaining reads
            // still paint.
            Logger.getLogger(ContentPanel.class.getName()).log(Level.SEVERE, null, e);
            return;
        }

    }

    private void initComponents() {
        // The component name is taken from strings[4].
        setName(strings[4]); // NOI18N

        GroupLayout contentPanelLayout = new GroupLayout(this);
        setLayout(contentPanelLayout);
        // The layout has no children; the gaps only give the panel a preferred size of 400 by 300
        // that may grow without limit.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE));
    }

    /**
     * @param processor the processor to set
     */
    public void setProcessor(Processor processor) {
        // FocusRead and VerticalBar are rebuilt so they are bound to the new processor.
        this.processor = processor;

        focusRead = new FocusRead(this, processor);
        verticalBar = new VerticalBar(this, processor);
    }

    /**
     * @return the focusRead
     */
    public FocusRead getFocusRead() {
        return focusRead;
    }

    /**
     * @return the verticalBar
     */
    public VerticalBar getVerticalBar() {
        return verticalBar;
    }

    /**
     * @return the canvasSize
     */
    public Dimension getCanvasSize() {
        return canvasSize;
    }

    private boolean drawColorSpace = false;

    /**
     * @return the drawColorSpace
     */
    public boolean isDrawColorSpace() {
        return drawColorSpace;
    }

    /**
     * @param drawColorSpace the drawColorSpace to set
     */
    public void setDrawColorSpace(boolean drawColorSpace) {
        this.drawColorSpace = drawColorSpace;

        // A repaint is requested so the new mode shows at once.
        repaint();
    }

    private boolean drawReadEnd;
    private boolean drawAdaptor;

    /**
     * @return the drawReadEnd
     */
    public boolean isDrawReadEnd() {
        // Reads the setting on each call and caches it in the field that the drawing code reads.
        drawReadEnd = SettingsManager.isEnabled(strings[5]);
        return drawReadEnd;
    }

    /**
     * @return the drawAdaptor
     */
    public boolean isDrawAdaptor() {
        drawAdaptor = SettingsManager.isEnabled(strings[6]);
        return drawAdaptor;
    }

    /**
     * Base for renderers that draw one read row from left to right, with cursorX moving one block
     * per reference column; it also holds one pending insertion mark whose drawing is put off
     * until the next insertion elsewhere or finish.
     */
    private abstract class ReadRender {
        protected SequenceRecord mapData;
        protected com.ixtenor.zoom.segment.Segment readMap;
        protected Graphics2D graphics;
        protected int cursorX;
        protected int rowY;
        protected byte[] bases;
        protected boolean forward;
        protected int blockWidth;
        protected int blockHeight;
        protected ByteBlock backgroundLetters;
        protected int rangeStart;
        protected BufferedImage insertionImage;
        protected int insertionPos;

        public void init(SequenceRecord map, com.ixtenor.zoom.segment.Segment readMap, Graphics2D g2,
                int x, int y, byte[] seq, boolean forward) {
            this.mapData = map;
            this.readMap = readMap;
            this.graphics = g2;
            this.cursorX = x;
            this.rowY = y;
            this.bases = seq;
            this.forward = forward;

            // Block size, reference letters and range start are read from the processor once per
            // read, so they stay fixed while the row is drawn.
            blockWidth = processor.getBlockWidth();
            blockHeight = processor.getBlockHeight();
            backgroundLetters = processor.getBackgroundLetters();
            rangeStart = processor.getCurRange().getStart();
        }

        public abstract void pushLineUp();

        public abstract void pushInsertion(int len);

        /**
         * A second insertion at the same x as the pending one turns the mark into the generic
         * multi-base image; an insertion at a new x first paints the pending mark and then becomes
         * pending itself.
         */
        protected void pushInsertion(int pos, BufferedImage insertion) {
            if (insertionImage != null && pos == insertionPos) {
                insertionImage = imageSet.extraA;
            } else {
                flushIns();

                insertionImage = insertion;
                insertionPos = pos;
            }
        }

        public abstract void pushDeletion();

        public void finish() {
            flushIns();
        }

        private void flushIns() {
            if (insertionImage != null) {
                // The extraB image is laid down first and the insertion image over it, after the
                // neighbouring blocks, so the mark stays on top.
                graphics.drawImage(imageSet.extraB, insertionPos, rowY, null);
                graphics.drawImage(insertionImage, insertionPos, rowY, null);

                insertionImage = null;
            }
        }

        public int getBlockWidth() {
            return blockWidth;
        }

        public abstract int getX();
    }

    /**
     * Letter-mode renderer: each column shows the read's base and marks mismatches against the
     * reference letter.
     */
    private class NNReadRender extends ReadRender {

        private int readIndex;

        @Override
        public void pushLineUp() {
            // The reference letter for the cursor's column is found by dividing the pixel cursor
            // by the block width and adding the range start.
            int backGrd = backgroundLetters.getByte(rangeStart + cursorX / blockWidth);
            // Case is ignored in the comparison; on a mismatch the highlight is drawn first and
            // the base image over it.
            if (Character.toUpperCase(backGrd) != Character.toUpperCase(bases[readIndex])) {
                graphics.drawImage(imageSet.tertiary, cursorX, rowY, null);
            }

            graphics.drawImage(imageSet.primaryGrid[bases[readIndex++]], cursorX, rowY, null);
            cursorX += blockWidth;
        }

        @Override
        public void pushInsertion(int len) {
            // The mark is centred on the boundary half a block left of the cursor; with block
            // width 10 and cursor 200 it goes at 195. One inserted base shows its own letter,
            // longer insertions show the generic image.
            pushInsertion(cursorX - (blockWidth + 1) / 2, len > 1 ? imageSet.extraA
                    : imageSet.fourthGrid[bases[readIndex]]);
            // Inserted bases are skipped in the read without moving the cursor.
            readIndex += len;
        }

        @Override
        public void pushDeletion() {
            int backGrd = backgroundLetters.getByte(rangeStart + cursorX / blockWidth);
            // A deletion consumes no read base; the column is highlighted only where the reference
            // has a letter there.
            if (backGrd > 0) {
                graphics.drawImage(imageSet.tertiary, cursorX, rowY, null);
            }

            cursorX += blockWidth;
        }

        @Override
        public int getX() {
            return cursorX;
        }
    }

    /**
     * Colour-space renderer: each colour sits between two bases, so it keeps one pending column
     * and draws every colour at the midpoint between that column and the next one pushed.
     */
    private class CSReadRender extends ReadRender {

        private byte[] readBases;
        private byte[] refBases;

        private int readIndex;
        private int refIndex;
        private boolean pendingFirst;
        private int pendingX;
        private int pendingType; // 0: exact; 1: rif; 2: ins; 3: deletion

        @Override
        public void init(SequenceRecord map, com.ixtenor.zoom.segment.Segment readMap, Graphics2D g2,
                int x, int y, byte[] seq, boolean forward) {
            super.init(map, readMap, g2, x, y, seq, forward);

            readBases = readMap.getExtra();

            // Colour flags and reference colours are reversed along with the bases on
            // reverse-strand reads so all three index the same way.
            if (readBases != null && !forward) {
                readBases = Complement.reverseComplement(readBases);
            }

            refBases = readMap.getPayload();
            if (refBases != null && !forward) {
                refBases = Complement.reverseComplement(refBases);
            }

            // Forward reads start drawing with the second base and place the first boundary half a
            // block left of the first column; reverse reads drop the first push and make it up in
            // finish.
            refIndex = forward ? 1 : 0;
            pendingFirst = !forward;
            pendingX = x - blockWidth;
            pendingType = 0;
        }

        @Override
        public void pushLineUp() {
            int backGrd = Character.toUpperCase(
                    backgroundLetters.getByte(rangeStart + cursorX / blockWidth));

            // Without reference colours every column counts as a match; otherwise the reference
            // letter is compared with the reference colour at the current read index.
            if (refBases == null || (backGrd == Character.toUpperCase(refBases[readIndex]))) {
                pushCS(cursorX, 0);
            } else {
                pushCS(cursorX, 1); // rif block

                if (MapResultPanel.forceRefresh) {
                    pushCS(cursorX, 0);
                }
            }

            cursorX += blockWidth;
        }

        @Override
        public void pushInsertion(int len) {
            boolean bnoReturn = MapResultPanel.forceRefresh;
            for (int i = 0; i < len; i++) {
                pushCS(cursorX - (blockWidth + 1) / 2, 2);

                if (bnoReturn)
                        break;
            }

        }

        @Override
        public void pushDeletion() {
            int backGrd = backgroundLetters.getByte(rangeStart + cursorX / blockWidth);

            if (backGrd > 0) {
                // A deletion does not draw by itself; it marks the pending boundary so the next
                // colour drawn is highlighted.
                pendingType = 3; // deletion block
            }

            cursorX += blockWidth;
        }

        /**
         * @param type 0: normal; 1: rif; 2: ins; 3: deletion
         */
        private void pushCS(int next, int type) {
            boolean bnoReturn = MapResultPanel.forceRefresh;

            if (pendingFirst) {
                pendingFirst = false;
                if (!bnoReturn) {
                   readIndex++;

                   pendingX = next;
                   pendingType = type;

                   return;
                }
            }

            // The colour is drawn at the midpoint between the pending column and the new one; with
            // pendingX 190 and next 200 it goes at 195.
            int x = (pendingX + next) / 2;

            // If either neighbour is an insertion the colour becomes an insertion mark instead of
            // a block.
            boolean insertion = pendingType == 2 || type == 2;
            if (insertion) {
                pushInsertion(x, imageSet.fourthGrid[bases[refIndex]]);
            }

            if (!insertion || bnoReturn) {
                // Flags in the read's extra data mark colours to highlight; forward reads index
                // them one behind refIndex because refIndex starts at 1.
                boolean marked = readBases != null &&
                        readBases[forward ? refIndex - 1 : refIndex] == '1';
                if (marked) {
                    graphics.drawImage(imageSet.tertiary, x, rowY, null);
                }

                // A boundary next to a mismatch or deletion gets the highlight when it was not
                // already flagged.
                if ((!marked || bnoReturn) && (pendingType != 0 || type != 0)) {
                    graphics.drawImage(imageSet.tertiary, x, rowY, null);
                }

                graphics.drawImage(imageSet.primaryGrid[bases[refIndex]], x, rowY, null);
            }

            refIndex++;
            readIndex++;

            // The new column becomes the pending one for the next call.
            pendingX = next;
            pendingType = type;
        }

        @Override
        public void finish() {
            // Reverse-strand reads push one more boundary at the cursor to make up for the first
            // push they dropped.
            if (!forward) {
                pushCS(cursorX, 0);
            }

            super.finish();
        }

        @Override
        public int getX() {
            // The reported position is shifted half a block toward the boundary where the colours
            // start or end, so the end and adaptor blocks line up with them.
            return forward ? cursorX - blockWidth / 2 : cursorX + blockWidth / 2;
        }
    }

    /**
     * Built by the static block; indices 0 to 2 and 5 to 6 are setting keys, 3 is a font family
     * and 4 is the component name.
     */
    private static final String[] strings;
    private static final String[] motionStrings;

    // decodes the obfuscated string tables
    static {
        String[] encoded = { "3e-E4in7^35l?M", "3e-E4id6[35y1G8", "3e-E4ii=D33d7F", "", "", "#\u007f9_x\"c<[", "#\u007f9_x&i9X\"(\u007f+" };

        strings = new String[encoded.length];

        // Each character is XORed with one of five key values chosen by its position mod 5, and
        // the result is interned.
        for (int idx = 0; idx < encoded.length; idx++) {
            char[] cs = encoded[idx].toCharArray();
            int i = 0;

            if (cs.length > 0) do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 86;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
                i++;
            } while (i < cs.length);

            strings[idx] = new String(cs).intern();
        }

        String[] encodedMotion = { "", "" };

        motionStrings = new String[encodedMotion.length];

        // Same scheme as above with its own five key values, filling the tooltip label pieces.
        for (int idx = 0; idx < encodedMotion.length; idx++) {
            char[] cs = encodedMotion[idx].toCharArray();
            int i = 0;

            if (cs.length > 0) do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 78;
                        break;
                    default:
                        key = 102;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
                i++;
            } while (i < cs.length);

            motionStrings[idx] = new String(cs).intern();
        }
    }


}
