/*
 * Tracks which aligned read is under the mouse, or picked by key, in the map view. It outlines
 * that read on the content panel and sends its reference mismatches to the info panel. Both update
 * methods erase the old outline, change the focus, draw the new outline, then refresh the info.
 * XOR painting makes a second draw of the same rectangle restore the pixels. That is why the focus
 * fields must not change between the two drawFocus calls. setJpMapReadInfo supplies the panel that
 * updateReadInfo writes to.
 */
package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.fasta.ByteBlock;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.reader.sample.Complement;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.segment.SegmentKey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FocusRead {

    private Processor processor;
    private ContentPanel contentPanel;
    /**
     * The focused read, or null when nothing is focused; drawFocus and updateReadInfo both skip
     * their work on null.
     */
    private Delta focusedMG;
    private int focusedLayer;
    private Scan mapLoader;
    private MapReadInfoPanel mapReadInfoPanel;

    public FocusRead(ContentPanel contentPanel, Processor processor) {
        this.contentPanel = contentPanel;
        this.processor = processor;
        this.mapLoader = processor.getMapLoader();
    }

    public void update(int x, int y) {
        // XOR-drawing the current outline again erases it before the focus moves.
        drawFocus();
        focusedMG = null;
        // Pixel to reference column: with start 1000, x 25 and blockWidth 10, curRefPos is 1000 +
        // 2 = 1002.
        int curRefPos = processor.getCurRange().getStart() + x / processor.getBlockWidth();
        // Layers count upward from the canvas bottom: with height 300, y 290 and blockHeight 10,
        // the layer is (299 - 290) / 10 = 0.
        int curLayer = (contentPanel.getCanvasSize().height - 1 - y) / processor.getBlockHeight();
        Delta[] mgReads = processor.getReadDeployMGs();
        int[] readLayers = processor.getReadLayers();

        for (int i = 0; i < mgReads.length; i++) {
            if (MapResultPanel.forceRefresh) {
                return;
            }
            if (readLayers[i] == curLayer || MapResultPanel.forceRefresh) {
                Delta mg = mgReads[i];
                // This break assumes the reads in the array are ordered by offset, so no later
                // read on this layer can cover curRefPos.
                if (mg.getOffset() > curRefPos && !MapResultPanel.forceRefresh) {
                    break;
                }

                // The read covers the half-open range from its offset to offset plus source
                // length.
                if (curRefPos < (mg.getOffset() + mg.getSourceLength())) {
                    focusedMG = mg;
                    focusedLayer = curLayer;
                    if (!MapResultPanel.forceRefresh) {
                        break;
                    }
                }

            }
        }

        // Draws the new outline, or nothing if no read matched and focusedMG stayed null.
        drawFocus();
        updateReadInfo();
    }

    public void update(SegmentKey target) {
        int idx = processor.getReadDeployMGIdx(target);
        // Unknown keys leave the current focus and outline untouched.
        if (idx < 0) {
            return;
        }
        drawFocus();
        focusedMG = processor.getReadDeployMGs()[idx];
        focusedLayer = processor.getReadLayers()[idx];
        drawFocus();
        updateReadInfo();
    }

    private void drawFocus() {
        // Paints directly on the component outside the normal paint cycle, so the graphics copy is
        // disposed here.
        Graphics2D g = (Graphics2D) contentPanel.getGraphics();
        drawFocus(g);
        g.dispose();
    }

    public void drawFocus(Graphics2D g) {
        // outline the focused read in XOR mode
        if (focusedMG != null && focusedLayer >= 0) {
            Rectangle boundary = getBoundary(focusedMG, focusedLayer);
            if (boundary == null) {
                return;
            }

            g.setPaint(Color.WHITE);
            g.setStroke(new BasicStroke(2.0F));
            g.setXORMode(Color.RED);
            g.drawRect(boundary.x, boundary.y, boundary.width, boundary.height);
        }
    }

    public Rectangle getBoundary(Delta mg, int readLayer) {

        try {
            SequenceRecord source = mapLoader.resolveSource(mg.getOwner());
            Segment target = mapLoader.resolveTarget(mg.getOwner());
            int blockWidth = processor.getBlockWidth();
            int blockHeight = processor.getBlockHeight();
            // The x offset is relative to the visible range start and is negative when the read
            // begins left of the view.
            int leftmost = blockWidth * (mg.getOffset() - processor.getCurRange().getStart());
            int bottom = contentPanel.getCanvasSize().height - blockHeight * (readLayer + 1);
            // Holds the rectangle width, not a right edge coordinate.
            int right = blockWidth * (mg.getSourceLength());

            if (contentPanel.isDrawColorSpace()) {

                if (source.isColorSpace()) {

                    if (target.isLeft()) {
                        // Colour-space reads are shifted half a block left or right depending on
                        // the target side; an adaptor adds one extra block.
                        leftmost -= blockWidth / 2;

                        if (contentPanel.isDrawAdaptor()) {
                            leftmost -= blockWidth;
                            right += blockWidth;
                        }
                    } else {
                        leftmost += blockWidth / 2;

                        if (contentPanel.isDrawAdaptor()) {
                            right += blockWidth;
                        }
                    }
                }
                // nothing for single reads
            }
            if (contentPanel.isDrawReadEnd()) {
                // The read ends take one block on each side, so the left edge moves by one block
                // and the width grows by two.
                leftmost -= blockWidth;
                right += blockWidth * 2;
            }


            return new Rectangle(leftmost, bottom, right, blockHeight);
        } catch (Exception ex) {
            return null;
        }

    }

    private void updateReadInfo() {
        if (focusedMG == null) {
            return;
        }

        try {
            SequenceRecord source = mapLoader.resolveSource(focusedMG.getOwner());
            Segment target = mapLoader.resolveTarget(focusedMG.getOwner());
            // Colour-space reads compare the target payload; other reads compare their own bases.
            // A right-side target is reverse-complemented so its bases line up with the forward
            // reference.
            byte[] seq = source.isColorSpace() ? target.getPayload() : source.getBases();
            if (target.isRight()) {
                seq = Complement.reverseComplement(seq);
            }
            List<Integer> mismatch = new ArrayList<>();
            int intPos = 0;
            int refPos = focusedMG.getOffset();
            ByteBlock bb = processor.getBackgroundLetters();
            int rb;
            int sb;
            // intPos indexes the read and refPos the reference. With ops 0 length 3, 16 length 1,
            // 0 length 2, the read positions checked are 0 to 2 and then 4 to 5. Op types other
            // than 0, 16 and 32 move neither position.
            for (com.ixtenor.zoom.codec.Segment op : focusedMG.getOps()) {
                if (MapResultPanel.forceRefresh) {
                    return;
                }
                switch (op.getType()) {
                    case 32:
                        // advances on the reference only
                        refPos += op.length;
                        break;
                    case 0:
                        // aligned run: compare read against reference
                        for (int i = 0; i < op.length; i++) {
                            rb = bb.getByte(refPos + i);
                            sb = seq[intPos + i];
                            // The comparison ignores case, so soft-masked lowercase reference
                            // letters do not count as mismatches.
                            rb = Character.toUpperCase(rb);
                            sb = Character.toUpperCase(sb);
                            if (rb != sb) {
                                mismatch.add(intPos + i);
                            }
                            if (MapResultPanel.forceRefresh) {
                                return;
                            }
                        }
                        intPos += op.length;
                        refPos += op.length;
                        break;
                    case 16:
                        // advances on the read only
                        intPos += op.length;
                        break;
                }
                if (MapResultPanel.forceRefresh) {
                    return;
                }
            }

            // Mismatch positions are read indices, not reference coordinates.
            mapReadInfoPanel.show(focusedMG, mismatch.toArray(new Integer[mismatch.size()]));
        } catch (IOException ex) {
            Logger.getLogger(FocusRead.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Delta getFocusMG() {
        return focusedMG;
    }

    /**
     * Links both ways, so the info panel can reach this focus tracker.
     */
    public void setJpMapReadInfo(MapReadInfoPanel jpMapReadInfo) {
        this.mapReadInfoPanel = jpMapReadInfo;
        jpMapReadInfo.setFocusRead(this);
    }
}
