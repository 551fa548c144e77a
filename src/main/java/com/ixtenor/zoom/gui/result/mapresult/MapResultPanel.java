package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.gui.ZoomGuiApp;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jdesktop.application.ResourceMap;

public class MapResultPanel extends javax.swing.JPanel {

    /**
     * Creates the map result panel for the given map loader.
     */
    public MapResultPanel(Scan mapLoader) {
        initComponents();

        processor.setMapLoader(mapLoader);
        jpContent.setProcessor(processor);
        jpanRuler.setProcessor(processor);
        jpMapReadInfo.setProcessor(processor);

        jpContent.getFocusRead().setJpMapReadInfo(jpMapReadInfo);

        beginSetGUI();

        jcmbRefId.removeAllItems();
        jcmbRefOff.removeAllItems();
        {
            jcmbRefOff.addItem(uiStrings[38]);
        }

    }

    /**
     * Ends the initial GUI setup and selects the first reference.
     */
    public boolean init() {
        endSetGUI();
        return processor.setCurRange(0);
    }

    /**
     * Builds and lays out the form's components.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jsplVertical = new javax.swing.JSplitPane();
        jplLeftPane = new javax.swing.JPanel();
        jplContentScrollPane = new javax.swing.JPanel();
        jscpContent = new javax.swing.JScrollPane();
        jpContent = new com.ixtenor.zoom.gui.result.mapresult.ContentPanel();
        jpRuler = new javax.swing.JPanel();
        jpanRuler = new com.ixtenor.zoom.gui.result.mapresult.RulerPanel();
        jscbPos = new javax.swing.JScrollBar();
        jplToolBar = new javax.swing.JPanel();
        jtbToolBar = new javax.swing.JToolBar();
        jbtnOverView = new javax.swing.JButton();
        jbtnZoomIn = new javax.swing.JButton();
        jbtnZoomOut = new javax.swing.JButton();
        jtgbDrawColorSpace = new javax.swing.JToggleButton();
        jcmbRefId = new javax.swing.JComboBox();
        jcmbRefOff = new javax.swing.JComboBox();
        jtpMapResultInfo = new javax.swing.JTabbedPane();
        jpMapReadInfo = new com.ixtenor.zoom.gui.result.mapresult.MapReadInfoPanel();

        setName(uiStrings[29]); // NOI18N
        setLayout(new java.awt.BorderLayout());

        jsplVertical.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jsplVertical.setResizeWeight(1.0);
        jsplVertical.setName(uiStrings[7]); // NOI18N

        jplLeftPane.setName(uiStrings[10]); // NOI18N
        jplLeftPane.setLayout(new java.awt.BorderLayout());

        jplContentScrollPane.setName(uiStrings[35]); // NOI18N
        jplContentScrollPane.setLayout(new java.awt.BorderLayout());

        jscpContent.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jscpContent.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jscpContent.setName(uiStrings[2]); // NOI18N

        jpContent.setName(uiStrings[26]); // NOI18N

        javax.swing.GroupLayout jpContentLayout = new javax.swing.GroupLayout(jpContent);
        jpContent.setLayout(jpContentLayout);
        jpContentLayout.setHorizontalGroup(
            jpContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 423, Short.MAX_VALUE)
        );
        jpContentLayout.setVerticalGroup(
            jpContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 330, Short.MAX_VALUE)
        );

        jscpContent.setViewportView(jpContent);

        jplContentScrollPane.add(jscpContent, uiStrings[32]);

        jpRuler.setName(uiStrings[11]); // NOI18N
        jpRuler.setLayout(new java.awt.BorderLayout());

        jpanRuler.setName(uiStrings[18]); // NOI18N

        javax.swing.GroupLayout jpanRulerLayout = new javax.swing.GroupLayout(jpanRuler);
        jpanRuler.setLayout(jpanRulerLayout);
        jpanRulerLayout.setHorizontalGroup(
            jpanRulerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 442, Short.MAX_VALUE)
        );
        jpanRulerLayout.setVerticalGroup(
            jpanRulerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 43, Short.MAX_VALUE)
        );

        jpRuler.add(jpanRuler, uiStrings[32]);

        jscbPos.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        jscbPos.setName(uiStrings[25]); // NOI18N
        jscbPos.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                jscbPosAdjustmentValueChanged(evt);
            }
        });
        jpRuler.add(jscbPos, uiStrings[15]);

        jplContentScrollPane.add(jpRuler, uiStrings[23]);

        jplLeftPane.add(jplContentScrollPane, uiStrings[32]);

        jplToolBar.setName(uiStrings[4]); // NOI18N
        jplToolBar.setLayout(new java.awt.BorderLayout());

        jtbToolBar.setFloatable(false);
        jtbToolBar.setRollover(true);
        jtbToolBar.setName(uiStrings[30]); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.ixtenor.zoom.gui.ZoomGuiApp.class).getContext().getResourceMap(MapResultPanel.class);
        jbtnOverView.setIcon(resourceMap.getIcon(uiStrings[12])); // NOI18N
        jbtnOverView.setText(resourceMap.getString(uiStrings[33])); // NOI18N
        jbtnOverView.setFocusable(false);
        jbtnOverView.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbtnOverView.setName(uiStrings[19]); // NOI18N
        jbtnOverView.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbtnOverView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnOverViewActionPerformed(evt);
            }
        });
        jtbToolBar.add(jbtnOverView);

        jbtnZoomIn.setIcon(resourceMap.getIcon(uiStrings[34])); // NOI18N
        jbtnZoomIn.setText(resourceMap.getString(uiStrings[21])); // NOI18N
        jbtnZoomIn.setFocusable(false);
        jbtnZoomIn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbtnZoomIn.setName(uiStrings[3]); // NOI18N
        jbtnZoomIn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbtnZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnZoomInActionPerformed(evt);
            }
        });
        jtbToolBar.add(jbtnZoomIn);

        jbtnZoomOut.setIcon(resourceMap.getIcon(uiStrings[14])); // NOI18N
        jbtnZoomOut.setText(resourceMap.getString(uiStrings[24])); // NOI18N
        jbtnZoomOut.setFocusable(false);
        jbtnZoomOut.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbtnZoomOut.setName(uiStrings[6]); // NOI18N
        jbtnZoomOut.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbtnZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnZoomOutActionPerformed(evt);
            }
        });
        jtbToolBar.add(jbtnZoomOut);

        jtgbDrawColorSpace.setIcon(resourceMap.getIcon(uiStrings[27])); // NOI18N
        jtgbDrawColorSpace.setText(resourceMap.getString(uiStrings[5])); // NOI18N
        jtgbDrawColorSpace.setFocusable(false);
        jtgbDrawColorSpace.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jtgbDrawColorSpace.setName(uiStrings[9]); // NOI18N
        jtgbDrawColorSpace.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jtgbDrawColorSpace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jtgbDrawColorSpaceActionPerformed(evt);
            }
        });
        jtbToolBar.add(jtgbDrawColorSpace);

        jcmbRefId.setModel(new javax.swing.DefaultComboBoxModel(new String[] { uiStrings[36], uiStrings[31], uiStrings[20], uiStrings[16] }));
        jcmbRefId.setName(uiStrings[22]); // NOI18N
        jcmbRefId.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbRefIdActionPerformed(evt);
            }
        });
        jtbToolBar.add(jcmbRefId);

        jplToolBar.add(jtbToolBar, uiStrings[32]);

        jcmbRefOff.setEditable(true);
        jcmbRefOff.setModel(new javax.swing.DefaultComboBoxModel(new String[] { uiStrings[36], uiStrings[31], uiStrings[20], uiStrings[16] }));
        jcmbRefOff.setName(uiStrings[13]); // NOI18N
        jcmbRefOff.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbRefOffActionPerformed(evt);
            }
        });
        jplToolBar.add(jcmbRefOff, uiStrings[28]);

        jplLeftPane.add(jplToolBar, uiStrings[23]);

        jsplVertical.setLeftComponent(jplLeftPane);

        jtpMapResultInfo.setName(uiStrings[1]); // NOI18N

        jpMapReadInfo.setMinimumSize(new java.awt.Dimension(0, 140));
        jpMapReadInfo.setName(uiStrings[17]); // NOI18N
        jtpMapResultInfo.addTab(resourceMap.getString(uiStrings[0]), jpMapReadInfo); // NOI18N

        jsplVertical.setBottomComponent(jtpMapResultInfo);

        jtpMapResultInfo.getAccessibleContext().setAccessibleName(resourceMap.getString(uiStrings[8])); // NOI18N

        add(jsplVertical, uiStrings[32]);
    }

    private void jcmbRefIdActionPerformed(java.awt.event.ActionEvent evt) {
        if (settingGui) {
            return;
        }
        processor.setCurRange(jcmbRefId.getSelectedIndex());
}

    private void jscbPosAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        if (settingGui) {
            return;
        }

        int start = jscbPos.getValue(),
                end = jscbPos.getValue() + jscbPos.getVisibleAmount();
        processor.setCurRange(new Span(
                processor.getCurRefId(),
                start, end));
    }

    private void jcmbRefOffActionPerformed(java.awt.event.ActionEvent evt) {
        if (settingGui) {
            return;
        }

        Object o = jcmbRefOff.getSelectedItem();

        String refOf = null;

        if (o instanceof String) {
            refOf = (String) o;
            if (refOf.equals(uiStrings[38])) {
                DefaultComboBoxModel model = (DefaultComboBoxModel) jcmbRefOff.getModel();
                Object eo = model.getElementAt(0);

                Span addingSpan = processor.getCurRange();

                if (model.getSize() < 11 && (!(eo instanceof RefOffEntry) || !((RefOffEntry) eo).range.equals(addingSpan))) {

                    String text = addingSpan.getIndex() + uiStrings[39] + getRefOffString();
                    model.insertElementAt(new RefOffEntry(text, addingSpan), 0);

                }

                try {
                    beginSetGUI();

                    updateRefOff();
                } finally {
                    endSetGUI();
                }
                return;
            }
        } else if (o instanceof RefOffEntry) {
            processor.setCurRange(((RefOffEntry) o).range);
            return;
        }

        Span range = Span.parse(refOf);
        if (range == null) {
            return;
        }

        if (range.getIndex() < 0) {
            range = new Span(processor.getCurRefId(), range.getStart(), range.getEnd());
        }

        if (range.length() <= 1) {
            processor.setCurPos(range.getIndex(), range.getStart(), true);
            if (!forceRefresh) return;
        }
        
        processor.setCurRange(range, true);
    }

    private void jbtnOverViewActionPerformed(java.awt.event.ActionEvent evt) {
        if (settingGui) {
            return;
        }
        processor.setCurRange(processor.getCurRefId());

}

    private void jbtnZoomInActionPerformed(java.awt.event.ActionEvent evt) {
        if (settingGui) {
            return;
        }
        processor.zoom(-1);
    }

    private void jbtnZoomOutActionPerformed(java.awt.event.ActionEvent evt) {
        if (settingGui) {
            return;
        }
        processor.zoom(1);
    }

    private void jtgbDrawColorSpaceActionPerformed(java.awt.event.ActionEvent evt) {
        if (settingGui) {
            return;
        }

        jpContent.setDrawColorSpace(jtgbDrawColorSpace.isSelected());

        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ZoomGuiApp.class).getContext().getResourceMap(MapResultPanel.class);

        jtgbDrawColorSpace.setIcon(resourceMap.getIcon(jtgbDrawColorSpace.isSelected() ? uiStrings[37] : uiStrings[27])); // NOI18N

    }

    private void updatePos() {
        if (!processor.hasData()) {
            return;
        }
        int min = processor.getBackGroundRange().getStart(),
                max = processor.getBackGroundRange().getEnd(),
                visibleVolume = processor.getCurRange().length(),
                blockInc = processor.getCurRange().length(),
                val = processor.getCurRange().getStart();

        if (jscbPos.getMinimum() == min
                && jscbPos.getMaximum() == max
                && jscbPos.getVisibleAmount() == visibleVolume
                && jscbPos.getBlockIncrement() == blockInc
                && jscbPos.getValue() == val
                ) {
            return;
        }

        jscbPos.setMinimum(min);
        jscbPos.setMaximum(max);
        jscbPos.setValue(0);
        jscbPos.setVisibleAmount(visibleVolume);
        jscbPos.setUnitIncrement(1);
        jscbPos.setBlockIncrement(blockInc);
        jscbPos.setValue(val);
    }

    private void updateRefId() {

        if (!processor.hasRefs()) {
            return;
        }

        if (jcmbRefId.getItemCount() <= 0) {
            try {
                String[] names = processor.getMapLoader().getNames();
                for (String name : names) {
                    jcmbRefId.addItem(name);
                    if (forceRefresh) break;
                }
            } catch (IOException ex) {
                Logger.getLogger(MapResultPanel.class.getName()).log(Level.SEVERE, null, ex);
                return;
            } catch (InterruptedException ex) {
                Logger.getLogger(MapResultPanel.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }

        int selRefId = processor.getCurRefId();
        if (jcmbRefId.getSelectedIndex()!= selRefId)
            jcmbRefId.setSelectedIndex(selRefId);
    }

    private void updateRefOff() {
        jcmbRefOff.setSelectedItem(getRefOffString());
    }

    private String getRefOffString() {
        if (processor.hasData()) {
            int start = processor.getRefDeployMG().inverseMapIndex(processor.getCurRange().getStart()),
                    end = processor.getRefDeployMG().inverseMapIndex(processor.getCurRange().getEnd());
            if (start < 0) {
                start = 0;
            }
            return String.format(uiStrings[40], start, end);
        } else {
            return "";
        }

    }

    private void updateControls() {
        jscbPos.setEnabled(processor.hasData());
        boolean zoomableIn = processor.hasData() && processor.getZoom() < processor.zoomMax();

        boolean zoomableOut = processor.hasData() && processor.getCurRange().length() < processor.getBackGroundRange().length();

        jbtnOverView.setEnabled(zoomableOut);
        jbtnZoomIn.setEnabled(zoomableIn);
        jbtnZoomOut.setEnabled(zoomableOut);


        jtgbDrawColorSpace.setEnabled(processor.isShowingColorSpaceReads());

        jcmbRefId.setEnabled(processor.hasRefs());
        jcmbRefOff.setEnabled(processor.hasData());
    }
    private Span lastRange;

    public void update() {

        Span curRange = processor.getCurRange();
        if (lastRange != null && lastRange.equals(curRange)) {
            return;
        }


        try {
            beginSetGUI();
            updatePos();
            updateRefId();
            updateRefOff();
            updateControls();
        } finally {
            endSetGUI();
        }
        Dimension d = null;

        Rectangle vr = processor.getViewPort();
        if (processor.isThumbnail()) {
            d = vr.getSize();
        } else {

            int w = processor.getBlockWidth() * processor.getCurRange().length();
            int h = Math.max(processor.getBlockHeight() * processor.getReadLayerCnt(), vr.height);

            d = new Dimension(w, h);
        }

        jpContent.changeCanvas(d);

        if (!processor.isThumbnail()) {
            jpContent.scrollRectToVisible(new Rectangle(0, d.height - 1, 1, 1));
        }

        lastRange = curRange;

        jpContent.repaint();
        jpanRuler.repaint();
    }
    private com.ixtenor.zoom.gui.result.mapresult.ContentPanel jpContent;
    private com.ixtenor.zoom.gui.result.mapresult.MapReadInfoPanel jpMapReadInfo;
    private com.ixtenor.zoom.gui.result.mapresult.RulerPanel jpanRuler;
    private javax.swing.JPanel jplContentScrollPane;
    private javax.swing.JPanel jplLeftPane;
    private javax.swing.JPanel jplToolBar;
    private javax.swing.JScrollPane jscpContent;
    private javax.swing.JToolBar jtbToolBar;
    private javax.swing.JTabbedPane jtpMapResultInfo;
    private javax.swing.JButton jbtnOverView;
    private javax.swing.JButton jbtnZoomIn;
    private javax.swing.JButton jbtnZoomOut;
    private javax.swing.JComboBox jcmbRefId;
    private javax.swing.JComboBox jcmbRefOff;
    private javax.swing.JPanel jpRuler;
    private javax.swing.JScrollBar jscbPos;
    private javax.swing.JSplitPane jsplVertical;
    private javax.swing.JToggleButton jtgbDrawColorSpace;
    private Processor processor = new Processor(MapResultPanel.this);
    private boolean settingGui;
    private static final String[] uiStrings;

    static {
        // UI strings are stored encoded and decoded once when the class loads
        String[] encoded = {
            ">\u000c0c\u001c\u0006\u0019\u001cf%:\u001a\u0012,85\u001e>m\u0002'\u0008\u000fc\u0005:\u0008\u000e,\u00185\u001e)k\u00188\u0019", "", "", "", "", ">\u0008\u001a`(&\u001d\nA\u00038\u0013\u000fQ\u001c5\u001f\u0018,\u00181\u0004\u0009", "", "", "", "",
            "", "", "", "", "", "\u0007\u0013\u0008v\u0004", "", "", "", "",
            "", ">\u001e\u0009l6;\u0013\u0010K\u0002z\u0008\u0018z\u0018", "", "\u001a\u0013\u000fv\u0004", ">\u001e\u0009l6;\u0013\u0010M\u0019 R\u0009g\u0014 ", "", "", "", "\u0011\u001d\u000ev", "",
            "", "", "\u0017\u0019\u0013v\u0009&", ">\u001e\u0009l#\"\u0019\u000fT\u00051\u000bSv\u0009,\u0008", "", "", "", "", "\u0015\u0018\u0019\"\u000e;\u0013\u0016o\r&\u0017", "n\\",
            "q\u0018P'\u0008"
        };
        uiStrings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            uiStrings[index] = decode(encoded[index]);
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 2;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }

    private void beginSetGUI() {
        assert !settingGui;
        settingGui = true;
    }

    private void endSetGUI() {
        assert settingGui;
        settingGui = false;
    }

    public JTabbedPane getJtpMapResultInfo() {
        return jtpMapResultInfo;
    }

    public JScrollPane getJscpContent() {
        return jscpContent;
    }

    public ContentPanel getJpContent() {
        return jpContent;
    }

    public Processor getProcessor() {
        return processor;
    }

    class RefOffEntry {

        public String text;
        public Span range;

        public RefOffEntry(String text, Span range) {
            this.text = text;
            this.range = range;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    public static boolean forceRefresh = false;

};
