/*
 * Paints a ruler strip above the map view from the data of the Processor passed to setProcessor,
 * and draws nothing while that processor is null or has no data. Outside thumbnail mode it first
 * draws two rows of letter block images: a top row built by walking the segment list of the con
 * deploy mapping, then a black line, then the background letters. In both modes it then draws a
 * gray line and numbered ticks at reference positions. Tick spacing is picked from the series 1,
 * 2, 5, 10, 20, 50 and so on, so that the labels fit at the current zoom.
 */
package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.codec.Segment;
import com.ixtenor.zoom.fasta.ByteBlock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class RulerPanel extends JPanel {
    private Processor processor;

    public RulerPanel() {
        // Width 0 leaves the width to the layout; 43 pixels is the height asked for.
        setPreferredSize(new Dimension(0, 43));
        initComponents();
    }

    public void paint(Graphics g) {
        {

            super.paint(g);

            if (processor == null || processor.hasData() == false) {
                return;
            }

            Graphics2D g2d = (Graphics2D) g;
            int viewX = processor.getViewPort().x;
            int curX = processor.getCurRange().getStart();
            int maxX = processor.getCurRange().getEnd();
            // Draws up to five positions past the range end so that blocks cut off at the right
            // edge still show, but never past the end of the background range; with end 100 and
            // background end 102, maxX becomes 102.
            maxX = Math.min(maxX + 5, processor.getBackGroundRange().getEnd());
            // primary
            int tmpY = 0;
            int imgWidth, imgHeight;
            if (!processor.isThumbnail()) {
                imgWidth = processor.getBlockWidth();
                imgHeight = processor.getBlockHeight();
                // The image set depends on the block size, and its primaryGrid is indexed by the
                // letter byte.
                BlocksSingleton.ImageSet imageSet = BlocksSingleton.get(imgWidth, imgHeight);

                g2d.setColor(new Color(150, 255, 150));
                g2d.fillRect(0, tmpY, getWidth(), imgHeight);
                // offset is the display position where the current segment starts; it grows by
                // each segment's length as the loop goes on.
                int offset = processor.getConDeployMG().getOffset();
                List<Segment> ops = processor.getConDeployMG().getOps();

                ByteBlock backgroundLetters = processor.getBackgroundLetters();
                for (Segment segment : ops) {
                    // if intersect with the current range then draw
                    if (!(offset >= maxX)) {
                        // Clips the segment to the window [curX, maxX) in segment-local indices;
                        // with offset 90, curX 100, maxX 110 and length 30, i runs 10 to 19, which
                        // covers display positions 100 to 109.
                        int min = Math.max(curX - offset, 0), limit = Math.min(maxX - offset, segment.length);
                        for (int i = min; i < limit; i++) {
                            // Pixel x of the block is the view origin plus the block width times
                            // its distance from curX.
                            int left = viewX + imgWidth * (offset + i - curX);

                            byte dataByte;
                            switch (segment.getType()) {
                                case 0:
                                    // A type 0 segment takes its letters from its own data when it
                                    // has some, and otherwise from the background at the same
                                    // position; its own data is also shaded with the tertiary
                                    // image under the letter.
                                    dataByte = segment.data == null ? backgroundLetters.getByte(offset + i) : segment.data[i];
                                    if (segment.data != null) {
                                        g2d.drawImage(imageSet.tertiary, left, tmpY, null);
                                    }
                                    g2d.drawImage(imageSet.primaryGrid[dataByte], left, tmpY, null);
                                    break;
                                case 16:
                                    assert false;
                                case 32:
                                    // there is a patch on bottom part, it is conserved region and needs shading in top part.
                                    if (segment.type == 32 && backgroundLetters.getByte(offset + i) != 0) {
                                        g2d.drawImage(imageSet.tertiary, left, tmpY, null);
                                    }
                                    break;
                                default:
                                    break;
                            }// end switch

                        }// end for
                    }// end if

                    // Type 16 segments take up no display positions, so offset is not moved for
                    // them.
                    if (segment.getType() != 16) {
                        offset += segment.length;
                    }
                } // for

                // reference part
                tmpY += imgHeight;

                // draw the center black line
                g2d.setColor(Color.BLACK);
                g2d.setStroke(new BasicStroke(1));
                g2d.fillRect(0, tmpY, getWidth(), 1);
                tmpY++;
                // The reference row shows the background letter at each visible position, and a
                // zero byte leaves its block blank.
                for (int i = curX; i < maxX; i++) {
                    byte ch_index = backgroundLetters.getByte(i);
                    if (ch_index > 0) {
                        g2d.drawImage(imageSet.primaryGrid[ch_index], viewX + imgWidth * (i - curX), tmpY, null);
                    }
                }

                tmpY += imgHeight;
                // The tooltip is set only in full mode and is cleared in thumbnail mode.
                setToolTipText(lookupStrings[2]);
            } else {
                setToolTipText(null);
            }

            // new line draw the relative position of the range
            g2d.setColor(Color.GRAY);
            g2d.setStroke(new BasicStroke(1));
            // The pre-increment leaves a one-pixel gap above the gray line: in full mode the line
            // sits at 2 * imgHeight + 2, in thumbnail mode at y = 1.
            g2d.fillRect(0, ++tmpY, getWidth(), 1);
            tmpY++;

            double zoom = processor.getZoom();
            g2d.setFont(new Font(lookupStrings[1], Font.PLAIN, 10));
            // One '0' per digit of maxX, used to measure the widest label; maxX 12345 gives
            // "00000".
            char[] zeros = new char[Integer.toString(maxX).length()];

            fill:
            {
                for (int i = 0; i < zeros.length; ++i) {
                    zeros[i] = '0';
                    if (MapResultPanel.forceRefresh)
                        break fill;
                }
            }

            FontMetrics metrics = g2d.getFontMetrics();
            int unit = -1;
            {
                // Each entry from the fourth on is the entry three back times ten. The first step
                // whose pixel span zoom * step is wider than 50 plus the label width becomes the
                // unit. With zoom 2 and a label width of 30 the span must exceed 80, so 1, 2, 5,
                // 10 and 20 fail, and 50 (100 pixels) is chosen.
                int[] steps = new int[100];
                steps[0] = 1;
                steps[1] = 2;
                steps[2] = 5;
                for (int i = 0; i < steps.length; i++) {
                    if (i >= 3)
                        steps[i] = steps[i - 3] * 10;
                    if (zoom * steps[i] > 50 + metrics.stringWidth(new String(zeros))) {
                        unit = steps[i];
                        break;
                    }// end if
                }// end for
            }
            assert unit > 0;
            Delta refDeployMG = processor.getRefDeployMG();
            // Tick indices run from the reference positions of curX and maxX, widened by one tick
            // on each side so that ticks at the edges are drawn. With unit 50 and reference
            // positions 120 and 260, i runs from 1 to 5 and draws 50 through 250.
            final int tenthStart = refDeployMG.inverseMapIndex(curX) / unit - 1;
            final int tenthEnd = refDeployMG.inverseMapIndex(maxX) / unit + 1;
            for (int i = tenthStart; i < tenthEnd; i++) {
                if (i >= 0 || MapResultPanel.forceRefresh) {
                    int index = unit * i;
                    // Maps the reference index back to a display position, scales it by zoom, and
                    // adds (zoom - 1) / 2 so the tick sits in the middle of a zoomed block; at
                    // zoom 5 that adds 2 pixels.
                    int left = viewX + (int) (zoom * (refDeployMG.mapIndex(index) - curX) + (zoom - 1) / 2);
                    g2d.fillRect(left, tmpY, 1, 5);

                    String indexStr = new Integer(index).toString();

                    int width = metrics.stringWidth(indexStr);
                    // Centers the label on its tick and places its baseline one ascent below the
                    // 5-pixel tick, less one pixel, so the text starts just under the tick.
                    left -= width / 2;
                    int divHeight = 5;
                    int ascent = metrics.getAscent();
                    int divBottomY = tmpY + divHeight;
                    g2d.drawString(indexStr, left, divBottomY + ascent - 1);
                }
                if (MapResultPanel.forceRefresh)
                    break;
            }
        }
    }

    private void initComponents() {
        setName(lookupStrings[0]);
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    public void setProcessor(Processor processor) {
        this.processor = processor;
    }

    /**
     * Filled once at class load by the static block below.
     */
    private static final String[] lookupStrings;

    static {
        String[] decodeBuffer = new String[3];
        decodeBuffer[0] = decode("");
        decodeBuffer[1] = decode("");
        decodeBuffer[2] = decode("");
        lookupStrings = decodeBuffer;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String encoded) {
        char[] decodeCharArray = encoded.toCharArray();
        int decodeIndex = 0;
        // The guard is needed because the do-while runs its body before it tests the length.
        if (decodeCharArray.length > 0) do {
            int key;
            switch (decodeIndex % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 25;
                    break;
            }
            decodeCharArray[decodeIndex] = (char) (decodeCharArray[decodeIndex] ^ key);
            decodeIndex++;
        } while (decodeIndex < decodeCharArray.length);
        // Interning makes equal decoded strings share one instance.
        return new String(decodeCharArray).intern();
    }

}
