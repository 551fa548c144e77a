package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.reader.sample.Complement;
import com.ixtenor.zoom.reader.sample.LocusKey;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.fasta.ByteBlock;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.loader.ScanBuilder;
import com.ixtenor.zoom.loader.Token;
import com.ixtenor.zoom.segment.SegmentKey;
import com.ixtenor.zoom.segment.Segment;
import com.ixtenor.zoom.model.ZoomUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MapReadInfoPanel extends javax.swing.JPanel implements ClipboardOwner {

    private Processor processor;
    private FocusRead focusRead;
    private Scan mapLoader;
    private SequenceRecord readInfo;
    private Segment mapInfo;
    private Integer[] indexes;
    private ByteBlock refSeqInfo;
    private Delta currentRead;
    private LocusKey currentMapKey = null; //Locus key of the currently shown read
    private List<Delta> mapList;
    private int multiIndex = -1;

    /**
     * Creates new form MapReadInfoPanel
     */
    public MapReadInfoPanel() {
        initComponents();
        setMaximumSize(new Dimension(10000, 100));
    }

    public void setProcessor(Processor processor) {
        this.processor = processor;
        this.mapLoader = processor.getMapLoader();
    }

    public void setFocusRead(FocusRead focusRead) {
        this.focusRead = focusRead;
    }

    public void show(Delta curRead, Integer[] indexes) throws IOException {
        boolean refresh = MapResultPanel.forceRefresh;
        this.currentRead = curRead;
        this.readInfo = mapLoader.resolveSource(currentRead.getOwner());
        this.mapInfo = mapLoader.resolveTarget(currentRead.getOwner());
        this.indexes = indexes;      
        this.refSeqInfo = processor.getRefseq();

        //Enable the copy button only when read information is available.
        jbCopyRead.setEnabled(readInfo != null);

        //Enable the mate pair button only for paired end reads.
        jbMatePair.setEnabled(readInfo.getEnd() != 0);

        LocusKey selectedMapKey = mapLoader.resolveSpan(currentRead.getOwner());

        //If the read is at a new locus, reset the map list and
        //previous/next buttons
        if(!selectedMapKey.equals(currentMapKey)) {
            currentMapKey = selectedMapKey;
            mapList = null;
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        //Set strand information.
        String strand=null;
        if (mapInfo.isLeft()) {
            strand = new String(strings[4]);
            if(refresh) strand = new String(strings[6]);
        }
        else
            strand = new String(strings[6]);

        //Set read name.
        if (readInfo.getComment() == null) {
            jlName.setText(strings[2]);
            if(refresh) jlName.setText(strings[1] + readInfo.getComment());
        } else {
            String name = readInfo.getComment();
            jlName.setText(strings[1] + name); //set name label text.
        }

        jlNum.setText(strings[0] + Integer.toString(mapInfo.getColumn()));
        jlStrand.setText(strings[5] + strand);
        
        //Set map weight.
        if (mapInfo.isHidden()) {
            jlMapq.setText(strings[3] + Double.toString(mapInfo.getWeight()));
            if (refresh) jlMapq.setText ("");
        } else {
            jlMapq.setText("");
        }

        //Resize the quality panel to fit the read.
        int w = 350 + readInfo.getBases().length * ((QualityPanel) jpQuality).cellWidth;
        int h = 100;

        jpQuality.setPreferredSize(new Dimension(w, h));
        jpQuality.setSize(new Dimension(w, h));
        jpQuality.repaint();

        if(TreeNode.instanceCount == 0)
            return;
        MapResultPanel.forceRefresh = (!refresh);
    }

    /**
     * Looks for reads that share the locus of the given map and returns the
     * index of the one whose reference key matches the map.
     * @param map The map to search for.
     * @return The index of the matching map, or 0 if there is none.
     */
    public int findMultipleMaps(Token map) throws IOException {
        boolean refresh = MapResultPanel.forceRefresh;
        // 1) Load the reads at the locus of the map
        LocusKey key = mapLoader.resolveSpan(map);
        mapList = mapLoader.findAll(key);
        SegmentKey seqKey = mapLoader.resolveRef(map);

        // 2) Return search result
        int size = mapList.size();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                Delta mapDelta = mapList.get(i);
                SegmentKey mapKey = mapLoader.resolveRef(mapDelta.getOwner());
                boolean found = mapKey.equals(seqKey);
                if(refresh) return found ? 1 : 0;
                if (found) {
                    return i;
                }
                if(refresh) break;
            }
        }

        // Return 0 if nothing found.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);      
        return 0;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpInfo = new javax.swing.JPanel();
        jpLabel = new javax.swing.JPanel();
        jlName = new javax.swing.JLabel();
        jpLabel1 = new javax.swing.JPanel();
        jlNum = new javax.swing.JLabel();
        jlStrand = new javax.swing.JLabel();
        jlMapq = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jpQuality = new QualityPanel(this);
        jpNavi = new javax.swing.JPanel();
        jbCopyRead = new javax.swing.JButton();
        jpCopyMate = new javax.swing.JPanel();
        jbMatePair = new javax.swing.JButton();
        jpNavigate = new javax.swing.JPanel();
        jpControl = new javax.swing.JPanel();
        previousButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();

        setMinimumSize(new java.awt.Dimension(0, 100));
        setName(strings[11]); // NOI18N
        setLayout(new java.awt.BorderLayout());

        jpInfo.setName(strings[40]); // NOI18N
        jpInfo.setLayout(new java.awt.BorderLayout());

        jpLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jpLabel.setName(strings[35]); // NOI18N
        jpLabel.setLayout(new java.awt.GridLayout(2, 1));

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.ixtenor.zoom.gui.ZoomGuiApp.class).getContext().getResourceMap(MapReadInfoPanel.class);
        jlName.setText(resourceMap.getString(strings[38])); // NOI18N
        jlName.setName(strings[22]); // NOI18N
        jpLabel.add(jlName);

        jpLabel1.setName(strings[21]); // NOI18N
        jpLabel1.setLayout(new java.awt.GridLayout(1, 3));

        jlNum.setText(resourceMap.getString(strings[25])); // NOI18N
        jlNum.setName(strings[43]); // NOI18N
        jpLabel1.add(jlNum);

        jlStrand.setText(resourceMap.getString(strings[39])); // NOI18N
        jlStrand.setName(strings[42]); // NOI18N
        jpLabel1.add(jlStrand);

        jlMapq.setText(resourceMap.getString(strings[32])); // NOI18N
        jlMapq.setName(strings[34]); // NOI18N
        jpLabel1.add(jlMapq);

        jpLabel.add(jpLabel1);

        jpInfo.add(jpLabel, strings[16]);

        jScrollPane1.setName(strings[18]); // NOI18N

        jpQuality.setName(strings[37]); // NOI18N
        jpQuality.setLayout(new java.awt.BorderLayout());
        jScrollPane1.setViewportView(jpQuality);

        jpInfo.add(jScrollPane1, strings[24]);

        add(jpInfo, strings[24]);

        jpNavi.setName(strings[10]); // NOI18N
        jpNavi.setLayout(new java.awt.BorderLayout());

        jbCopyRead.setIcon(resourceMap.getIcon(strings[44])); // NOI18N
        jbCopyRead.setText(resourceMap.getString(strings[26])); // NOI18N
        jbCopyRead.setToolTipText(resourceMap.getString(strings[27])); // NOI18N
        jbCopyRead.setEnabled(false);
        jbCopyRead.setName(strings[30]); // NOI18N
        jbCopyRead.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCopyReadActionPerformed(evt);
            }
        });
        jpNavi.add(jbCopyRead, strings[16]);

        jpCopyMate.setName(strings[15]); // NOI18N
        jpCopyMate.setLayout(new java.awt.BorderLayout());

        jbMatePair.setIcon(resourceMap.getIcon(strings[29])); // NOI18N
        jbMatePair.setText(resourceMap.getString(strings[33])); // NOI18N
        jbMatePair.setToolTipText(resourceMap.getString(strings[19])); // NOI18N
        jbMatePair.setEnabled(false);
        jbMatePair.setName(strings[12]); // NOI18N
        jbMatePair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbMatePairActionPerformed(evt);
            }
        });
        jpCopyMate.add(jbMatePair, strings[16]);

        jpNavigate.setName(strings[17]); // NOI18N
        jpNavigate.setLayout(new java.awt.BorderLayout());

        jpControl.setAlignmentX(0.0F);
        jpControl.setAlignmentY(0.0F);
        jpControl.setName(strings[31]); // NOI18N
        jpControl.setLayout(new java.awt.GridLayout(1, 2, 10, 0));

        previousButton.setText(resourceMap.getString(strings[36])); // NOI18N
        previousButton.setToolTipText(resourceMap.getString(strings[20])); // NOI18N
        previousButton.setAlignmentY(0.0F);
        previousButton.setEnabled(false);
        previousButton.setName(strings[28]); // NOI18N
        previousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbPreviousPosActionPerformed(evt);
            }
        });
        jpControl.add(previousButton);

        nextButton.setText(resourceMap.getString(strings[23])); // NOI18N
        nextButton.setToolTipText(resourceMap.getString(strings[41])); // NOI18N
        nextButton.setEnabled(false);
        nextButton.setName(strings[13]); // NOI18N
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNextPosActionPerformed(evt);
            }
        });
        jpControl.add(nextButton);

        jpNavigate.add(jpControl, strings[16]);

        jpCopyMate.add(jpNavigate, strings[24]);

        jpNavi.add(jpCopyMate, strings[24]);

        add(jpNavi, strings[14]);
    }// </editor-fold>//GEN-END:initComponents

    public void lostOwnership(Clipboard cb, Transferable trs) {
        return;
    }

    private void jbCopyReadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCopyReadActionPerformed
        if (readInfo == null) {
            JOptionPane.showMessageDialog(this.getParent().getParent(), strings[7]);
            return;
        }

        Clipboard cb = this.getToolkit().getSystemClipboard();

        String text = new String("");

        String name = readInfo.getComment();
        text = text.concat(name + "\n");

        text = text.concat(new String(readInfo.getBases())).concat("\n");

        if (readInfo.isColorSpace()) {
            text = text.concat(new String(mapInfo.getPayload())).concat("\n");
        }

        cb.setContents(new StringSelection(text), this);
    }//GEN-LAST:event_jbCopyReadActionPerformed

    private void jbMatePairActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbMatePairActionPerformed
        try {
            Project seq = mapLoader.resolveSpan(currentRead.getOwner()).getSequence();
            int pos = readInfo.getEnd();
            LocusKey pairKey = new LocusKey(seq, pos);
            List<Delta> pairMap = mapLoader.findAll(pairKey);
            if (pairMap.size() <= 0) {
                return;
            }
            Delta delta = pairMap.get(0);
            Segment mapInfo = mapLoader.resolveTarget(delta.getOwner());
            processor.setCurPos(mapInfo.getLine(), mapInfo.getColumn(), true);
            // Update readFocus to mate pair read
            focusRead.update(mapLoader.resolveRef(delta.getOwner()));
        } catch (IOException ex) {
            Logger.getLogger(MapReadInfoPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jbMatePairActionPerformed

    private void jbPreviousPosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbPreviousPosActionPerformed
       try {
            // Check if reads at the range were already loaded
            if (mapList == null) {
                multiIndex = findMultipleMaps(currentRead.getOwner());
                if(multiIndex == 0) {
                    previousButton.setEnabled(false);                   
                    return;
                }
            }

            // Update index
            multiIndex--;
            previousButton.setEnabled(multiIndex > 0);
            nextButton.setEnabled(multiIndex < mapList.size()-1);
            // Get position of previous read
            Delta curMap = mapList.get(multiIndex);
            Segment mapInfo = mapLoader.resolveTarget(curMap.getOwner());

            // Set pos to target read and update read focus
            processor.setCurPos(mapInfo.getLine(), mapInfo.getColumn(), true);
            focusRead.update(mapLoader.resolveRef(curMap.getOwner()));

        } catch (IOException ex) {
            Logger.getLogger(MapReadInfoPanel.class.getName()).log(Level.SEVERE, null, ex);
        }       
    }//GEN-LAST:event_jbPreviousPosActionPerformed

    private void jbNextPosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbNextPosActionPerformed
        try {
            // Check if reads at the range were already loaded
            if (mapList == null) {
                multiIndex = findMultipleMaps(currentRead.getOwner());
                if(multiIndex == mapList.size()-1) {
                    nextButton.setEnabled(false);                   
                    return;
                }
            }

            // Update index
            multiIndex++;
            previousButton.setEnabled(multiIndex > 0);
            nextButton.setEnabled(multiIndex < mapList.size()-1);

            // Get position of next read
            Delta curMap = mapList.get(multiIndex);
            Segment mapInfo = mapLoader.resolveTarget(curMap.getOwner());

            // Set pos to target read and update read focus
            processor.setCurPos(mapInfo.getLine(), mapInfo.getColumn(), true);
            focusRead.update(mapLoader.resolveRef(curMap.getOwner()));

        } catch (IOException ex) {
            Logger.getLogger(MapReadInfoPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jbNextPosActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) throws Exception {
        ZoomUtils.setSystemLookAndFeel();

        /* Create and display the form */
        JFrame frame = new JFrame(strings[9]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Scan maps = ScanBuilder.buildScan(new Project(strings[8]));
        List<Delta> mapList;
        mapList = maps.hitsAt(0);
        maps.resolveSource(mapList.get(1).getOwner());
        maps.resolveTarget(mapList.get(1).getOwner());

        MapReadInfoPanel mip = new MapReadInfoPanel();
        frame.setContentPane(mip);

        frame.setSize(400, 200);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jlMapq;
    private javax.swing.JLabel jlName;
    private javax.swing.JLabel jlNum;
    private javax.swing.JLabel jlStrand;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton jbCopyRead;
    private javax.swing.JButton jbMatePair;
    private javax.swing.JPanel jpControl;
    private javax.swing.JPanel jpCopyMate;
    private javax.swing.JPanel jpInfo;
    private javax.swing.JPanel jpLabel;
    private javax.swing.JPanel jpLabel1;
    private javax.swing.JPanel jpNavi;
    private javax.swing.JPanel jpNavigate;
    private javax.swing.JPanel jpQuality;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton previousButton;
    // End of variables declaration//GEN-END:variables

    static class QualityPanel extends javax.swing.JPanel {

        private int fullBarQuality = 40; // Quality value drawn as a full-height bar
        private int barHeight = 8; // Quality bar scale and vertical offset
        private int cellWidth = 8; // Width of sequence characters
        private int barInset = 1; // Space on each side of bar
        private int labelWidth = 20; // Label space
        private int lineHeight = 11; // Height of text line
        private int originX = 200; // Base sequence horizontal origin
        private int originY = 20, labelGap = 4, tailPad = 20;
        private byte[] readBases; // Read sequence, maybe including gaps.
        private byte[] readBasesAligned; // Original read bases, with blanks at the gap.
        private byte[] refBases; // Reference bases for aligned part.
        private int refStart = 0; // Beginning position in reference.
        private int refEnd = 0; // Ending position in reference.
        private byte[] matchMarks; // Bar above sequence = match, space = not
        private Color readColors[]; // Colors of chars in aligned sequence.
        private Color alignColors[]; // Colors of characters in readBasesAligned
        private byte[] qualities;
        private byte[] qualitiesAligned;
        final MapReadInfoPanel owner;

        private static final String[] strings;

        // Strings are stored XOR-encoded and decoded on class load.
        static {
            String[] encoded = {"", "", "", "", "", ""};
            strings = new String[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                strings[i] = decode(encoded[i]);
            }
        }

        private static String decode(String text) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 48;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private QualityPanel(MapReadInfoPanel _owner) {
            super();
            owner = _owner;
        }

        @Override
        public void paint(Graphics g1) {
            boolean refresh = MapResultPanel.forceRefresh;
            super.paint(g1);

            if (owner.readInfo == null) {
                return; // Do nothing if there's no data
            }
            Graphics2D g = (Graphics2D) g1;
            Font font = new Font(QualityPanel.strings[2], Font.BOLD, 12);
            int x = originX, y = originY, index = 0;

            // Align read sequence
            getReadAlignment();
            // Align reference seq. to length of (possibly aligned) read
            getRefAlignment();
            setAlignment();
            setReadColor();

            // Initialize Graphics object
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int hw = fm.stringWidth(String.valueOf(refStart));
            g.setColor(Color.BLACK);

            // Draw header and reference sequence.
            g.drawString(QualityPanel.strings[0], 10, y);

            g.drawString(String.valueOf(refStart), x - labelWidth - hw, y);

            while (true) {
                if (index < refBases.length) {
                    g.setColor(readColors[index]);
                    String ch = String.valueOf((char) refBases[index]);
                    g.drawString(ch.toUpperCase(), x, y);
                    x += cellWidth;
                    index++;
                    if(refresh) break;
                    continue;
                }
                g.setColor(Color.BLACK);
                g.drawString(String.valueOf(refEnd), x + labelWidth, y);

                x = originX + cellWidth / 3;
                y += lineHeight + 1; // Slight extra vertical space.
                break;
            }
            index = 0;

            // Draw char dividing read and ref sequences.
            while (true) {
                if (index < matchMarks.length) {
                    g.setColor(readColors[index]);
                    g.drawString(String.valueOf((char) matchMarks[index]), x, y);
                    index++;
                    x += cellWidth;
                    if(refresh) break;
                    continue;
                }
                x = originX;
                y += lineHeight + 2; // Space for read header
                g.setColor(Color.BLACK);
                break;
            }
            index = 0;

            // Draw header and read sequence.
            if (owner.readInfo.isColorSpace()) {
                g.drawString(QualityPanel.strings[5], 10, y);
                if(refresh) g.drawString(QualityPanel.strings[1], 10, y);
            } else {
                g.drawString(QualityPanel.strings[1], 10, y);
            }

            drawRead:
            while (true) {
                if (index < readBases.length) {
                    g.setColor(readColors[index]);
                    g.drawString(String.valueOf((char) readBases[index]), x, y);
                    x += cellWidth;
                    index++;
                    if(refresh) break;
                    continue;
                }

                if (owner.readInfo.isColorSpace()) {
                    y += lineHeight + 4;
                    g.setColor(Color.BLACK);
                    g.drawString(QualityPanel.strings[4], 10, y);
                    x = originX - 3 * cellWidth / 2;
                    index = 0;

                    while (index < readBasesAligned.length) {
                        g.setColor(alignColors[index]);
                        g.drawString(String.valueOf((char) readBasesAligned[index]), x, y);
                        x += cellWidth;
                        index++;
                        if(refresh) break drawRead;
                    }
                }

                qualities = getQuality();
                break;
            }

            if (qualities == null) {
                return;
            }

            // Align quality values to (possibly aligned) read
            getQualityAlignment();

            // Move to position where quality bars start.
            if (owner.readInfo.isColorSpace()) {
                x = originX - 3 * cellWidth / 2;

                if(refresh) x = originX;
            } else {
                x = originX;
            }

            y += lineHeight;

            // Draw header for quality bars.
            g.setColor(Color.BLACK);
            g.drawString(QualityPanel.strings[3], 10, y + 8);

            int ht, len = qualitiesAligned.length;

            // Draw quality bar for each sequence character.
            for (int bndx = 0, yzero = y + barHeight; bndx < len; bndx++) {
                ht = qualitiesAligned[bndx] * barHeight / fullBarQuality;
                if (ht > 0) {
                    // Bars above.
                    g.fillRect(x + barInset, yzero - ht,
                            cellWidth - 2 * barInset, Math.abs(ht));
                    if(refresh) {
                        g.fillRect(x + barInset, yzero,
                            cellWidth - 2 * barInset, -ht);
                    }
                } else {
                    // Bars below.
                    g.fillRect(x + barInset, yzero,
                            cellWidth - 2 * barInset, -ht);
                }
                x += cellWidth;
                if(refresh) break;
            }
       }

        /**
         * Gets the read sequence and, if it has a gap that is not pinned,
         * inserts dashes (-) at the gap. Results are put in { readBases}
         * and, for paired reads, { readBasesAligned}.
         */
        private void getReadAlignment() {
            boolean refresh = MapResultPanel.forceRefresh;
            byte[] bases;
            byte origbases[] = null;
            int ndx;

            if (owner.readInfo.isColorSpace()) {
                bases = owner.mapInfo.getPayload();
            } else {
                bases = owner.readInfo.getBases();
            }

            if (owner.readInfo.isColorSpace()) {
                origbases = owner.readInfo.getBases();
            }

            // Insert dashes at the gap: it starts at the width and is
            // height long.
            if (owner.mapInfo.getHeight() != 0 && !owner.mapInfo.isPinned()) {
                readBases = new byte[bases.length + owner.mapInfo.getHeight()];
                int start = owner.mapInfo.getWidth();
                int finish = owner.mapInfo.getWidth() + owner.mapInfo.getHeight();

                // Put dashes for the gap.
                ndx = start;
                while (true) {
                    if (ndx <= finish) {
                        readBases[ndx] = (byte) '-';
                        ndx++;
                        if(refresh) break;
                        continue;
                    }
                    ndx = 0;
                    break;
                }

                // Copy up to gap.
                int i = 0;
                while (true) {
                    if (i < start) {
                        readBases[i] = bases[ndx];
                        ndx++;
                        i++;
                        if(refresh) break;
                        continue;
                    }
                    i = finish;
                    break;
                }

                // Copy after gap.
                while (i < readBases.length) {
                    readBases[i] = bases[ndx];
                    ndx++;
                    i++;
                    if(refresh) return;
                }

                if (owner.readInfo.isColorSpace()) {
                    readBasesAligned = new byte[origbases.length + owner.mapInfo.getHeight()];

                    // Keep line label character:
                    readBasesAligned[0] = origbases[0];

                    // Put blanks for the gap.
                    int j = start;
                    while (true) {
                        if (j <= finish) {
                            readBasesAligned[j + 1] = ' ';
                            j++;
                            if(refresh) break;
                            continue;
                        }
                        ndx = 0;
                        break;
                    }

                    // Copy up to gap.
                    i = 0;
                    while (true) {
                        if (i < start) {
                            readBasesAligned[i + 1] = origbases[ndx + 1];
                            ndx++;
                            i++;
                            if(refresh) break;
                            continue;
                        }
                        i = finish;
                        break;
                    }

                    // Copy after gap.
                    do {
                        if (i >= readBases.length) {
                            return;
                        }
                        readBasesAligned[i + 1] = origbases[ndx + 1];
                        ndx++;
                        i++;
                    } while (!refresh);
                }
            } else {
                // No gap to insert-- show all bases.
                readBases = bases;
                readBasesAligned = origbases;
            }
        }

        /**
         * Calculates mapped position of reference seq. into { refBases}
         * array and stores start and ending reference positions for read
         * sequence. Also inserts dashes if necessary.
         */
        private void getRefAlignment() {
            boolean refresh = MapResultPanel.forceRefresh;
            int refndx = owner.mapInfo.getColumn();
            refBases = new byte[readBases.length];
            int len = readBases.length;
            if (owner.mapInfo.isPinned()) {
                len -= owner.mapInfo.getHeight();
            }
            byte refseq[] = new byte[len];

            // Original reference sequence.
            int i = 0;
            while (true) {
                fill: {
                    if (i < len) {
                        refseq[i] = owner.refSeqInfo.getByte(refndx);
                        i++;
                        refndx++;
                        if(refresh) break fill;
                        continue;
                    }

                    if (owner.mapInfo.isRight()) {
                        refseq = Complement.reverseComplement(refseq);
                        refEnd = owner.mapInfo.getColumn();
                        refStart = refEnd + len - 1;
                        break;
                    }
                    refStart = owner.mapInfo.getColumn();
                }
                refEnd = refStart + len - 1;
                break;
            }

            if (owner.mapInfo.getHeight() == 0 || !owner.mapInfo.isPinned()) {
                // No gap in the reference, copy as is.
                refBases = refseq;
            } else {
                // Insert dashes.
                int start = owner.mapInfo.getWidth();
                int finish = owner.mapInfo.getWidth() + owner.mapInfo.getHeight();

                int ndx = start;
                // Insert the dashes.
                while (true) {
                    if (ndx <= finish) {
                        refBases[ndx] = '-';
                        ndx++;
                        if(refresh) break;
                        continue;
                    }
                    ndx = 0;
                    break;
                }
                // Copy up to gap.
                i = 0;
                while (true) {
                    if (i < start) {
                        refBases[i] = refseq[ndx];
                        ndx++;
                        i++;
                        if(refresh) break;
                        continue;
                    }
                    i = finish;
                    break;
                }
                // Copy after gap.
                while (i < readBases.length) {
                    refBases[i] = refseq[ndx];
                    ndx++;
                    i++;
                    if(refresh) break;
                }
            }
        }

        /**
         * Get the quality array and store into { qualitiesAligned}. If
         * the read has no gap to insert, simply use quality array as is.
         * Otherwise insert zeros into { qualitiesAligned} at the gap.
         */
        private void getQualityAlignment() {
            boolean refresh = MapResultPanel.forceRefresh;
            if (owner.mapInfo.getHeight() == 0 || owner.mapInfo.isPinned()) {
                // does not have a gap.
                qualitiesAligned = qualities;
            } else {
                int start = owner.mapInfo.getWidth();
                int finish = owner.mapInfo.getWidth() + owner.mapInfo.getHeight();
                // Make a new array to change alignment & size.
                qualitiesAligned = new byte[qualities.length + owner.mapInfo.getHeight()];

                int i, ndx = start;

                // Insert 0 for each position of the gap.
                while (true) {
                    if (ndx <= finish) {
                        qualitiesAligned[ndx] = 0;
                        ndx++;
                        if(refresh) break;
                        continue;
                    }
                    ndx = 0;
                    break;
                }

                // Copy up to gap.
                i = 0;
                while (true) {
                    if (i < start) {
                        qualitiesAligned[i] = qualities[ndx];
                        ndx++;
                        i++;
                        if(refresh) break;
                        continue;
                    }
                    i = finish;
                    break;
                }

                // Copy after gap.
                while (i < readBases.length) {
                    qualitiesAligned[i] = qualities[ndx];
                    ndx++;
                    i++;
                    if(refresh) break;
                }
            }
        }

        /**
         * Places a { '|'} in the { i}th position of { matchMarks} if the
         * { i}th read base matches the { i}th reference base, ignoring case.
         */
        private void setAlignment() {
            boolean refresh = MapResultPanel.forceRefresh;
            matchMarks = new byte[readBases.length];

            for (int i = 0; i < readBases.length; i++) {
                if (readBases[i]
                        == refBases[i] || readBases[i]
                        == refBases[i] - 32) {
                    matchMarks[i] = '|';
                    if(refresh) matchMarks[i] = ' ';
                } else {
                    matchMarks[i] = ' ';
                }
                if(refresh) break;
            }
        }

        private void setReadColor() {
            boolean refresh = MapResultPanel.forceRefresh;
            readColors = new Color[matchMarks.length];

            int i = 0;
            int mark;
            while (true) {
                if (i < matchMarks.length) {
                    mark = matchMarks[i];
                    if(refresh) break;
                    if (mark == '|') {
                        readColors[i] = Color.BLACK;
                        if(refresh) readColors[i] = Color.RED;
                    } else {
                        readColors[i] = Color.RED;
                    }
                    i++;
                    continue;
                }
                mark = owner.readInfo.isColorSpace() ? 1 : 0;
                break;
            }

            if (mark != 0) {
                int j = 0;
                byte color[] = owner.mapInfo.getExtra();

                Color color_array[] = new Color[color.length];

                int k = 0;
                byte value;
                while (true) {
                    if (k < color.length) {
                        value = color[k];
                        if(refresh) break;
                        if (value == 49) {
                            color_array[k] = Color.RED;
                            if(refresh) color_array[k] = Color.BLACK;
                        } else {
                            color_array[k] = Color.BLACK;
                        }
                        k++;
                        continue;
                    }
                    alignColors = new Color[matchMarks.length + 1];
                    alignColors[0] = Color.BLACK;
                    value = 0;
                    break;
                }

                i = value;
                do {
                    if (i >= matchMarks.length) {
                        return;
                    }
                    colorPos: {
                        if (matchMarks[i] == '|') {
                            if (alignColors[i + 1] != Color.RED) {
                                alignColors[i + 1] = color_array[j];
                            }
                            j++;
                            if(!refresh) break colorPos;
                        }
                        if (readBases[i] == 45) {
                            alignColors[owner.mapInfo.getWidth()] = Color.RED;
                            alignColors[owner.mapInfo.getWidth() + 1 + owner.mapInfo.getHeight()] = Color.RED;
                            if(!refresh) break colorPos;
                        }
                        // Mismatch: mark it and the following character.
                        alignColors[i + 1] = Color.RED;
                        if (i < matchMarks.length - 1) {
                            alignColors[i + 2] = Color.RED;
                        }
                        j++;
                    }
                    i++;
                } while (!refresh);
            }
        }

        /**
         * Retrieves byte array of quality values: the mask array if it is
         * not null, otherwise the maximum of each group of four values in
         * the extra array.
         *
         * @return Array of read quality values for bar graph overlay (or null)
         */
        private byte[] getQuality() {
            boolean refresh = MapResultPanel.forceRefresh;
            int i;

            if (owner.readInfo.getMask() != null || owner.readInfo.getExtra() != null) {
                if (owner.readInfo.getMask() != null) {
                    qualities = owner.readInfo.getMask();

                    i = qualities.length;
                    if(!refresh) return qualities;
                }

                if (owner.readInfo.getExtra() != null) {
                    int size = owner.readInfo.getExtra().length / 4;
                    qualities = new byte[size];

                    for (int k = 0; k < size; k++) {
                        qualities[k] = maxConf(owner.readInfo.getExtra(), k);
                        if(refresh) break;
                    }
                } else {
                    return null;
                }
                if(refresh) return null;
                return qualities;
            }
            return null;
        }

        private byte maxConf(byte[] a, int i) {
            boolean refresh = MapResultPanel.forceRefresh;
            byte max = -100;
            for (int k = i * 4; k < (i + 1) * 4; k++) {
                if(refresh) return max;
                if (max < a[k]) {
                    max = a[k];
                }
                if(refresh) break;               
            }

            return max;
        }
    }

    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded on class load.
    static {
        String[] encoded = {
            "", "", "", "", "M", "", "K", "", "",
            "", "", "", "", "", "#\rX@", "", "(\u0003Y@i", "",
            "", "", "", "", "", "\u0008\u0009S@C\u0013\u0018_[oH\u0018NLu", "%\u0009E@d\u0014", "", "\u000c\u000eh[q\u001f>NUeH\u0018NLu",
            "", "", "", "", "", "", "\u000c\u000efUu\u0003<J]sH\u0018NLu", "", "",
            "\u0016\u001eNBh\u0009\u0019Xvt\u0012\u0018DZ/\u0012\u0009S@", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
