package com.ixtenor.zoom.gui.config;

import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.settings.SettingsManager;
import com.ixtenor.zoom.gui.common.FileOpenDialog;
import com.ixtenor.zoom.gui.common.InputDialog;
import com.ixtenor.zoom.gui.common.PanelDisplayer;

import java.io.File;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

public class UserResourcePanel extends javax.swing.JPanel {

    public UserResourcePanel() {
        initComponents();
    }

    private void initComponents() {
        prohibitCombo = new javax.swing.JComboBox();
        pathPanel = new javax.swing.JPanel();
        pathLabel = new javax.swing.JLabel();
        pathField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        contentPanel = new javax.swing.JPanel();
        numberRowPanel = new javax.swing.JPanel();
        numberLabel = new javax.swing.JLabel();
        numberField = new javax.swing.JTextField();
        numberSuffixLabel = new javax.swing.JLabel();
        listsPanel = new javax.swing.JPanel();
        acceptRowPanel = new javax.swing.JPanel();
        acceptLabel = new javax.swing.JLabel();
        acceptCombo = new javax.swing.JComboBox();
        acceptSuffixLabel = new javax.swing.JLabel();
        seqForPanel = new javax.swing.JPanel();
        seqRowPanel = new javax.swing.JPanel();
        seqLabel = new javax.swing.JLabel();
        seqCombo = new javax.swing.JComboBox();
        seqSepLabel = new javax.swing.JLabel();
        prbCombo = new javax.swing.JComboBox();
        prbLabel = new javax.swing.JLabel();
        forWrapperPanel = new javax.swing.JPanel();
        forRowPanel = new javax.swing.JPanel();
        forLabel = new javax.swing.JLabel();
        forCombo = new javax.swing.JComboBox();
        forSepLabel = new javax.swing.JLabel();
        revCombo = new javax.swing.JComboBox();
        revLabel = new javax.swing.JLabel();
        spacerPanel = new javax.swing.JPanel();

        prohibitCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {strings[31], strings[46], strings[42], strings[20] }));
        prohibitCombo.setName(strings[44]);
        prohibitCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbProhibitActionPerformed(evt);
            }
        });

        setName(strings[53]);
        setLayout(new java.awt.BorderLayout());

        pathPanel.setName(strings[47]);
        pathPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.ixtenor.zoom.gui.ZoomGuiApp.class).getContext().getResourceMap(UserResourcePanel.class);
        pathLabel.setText(resourceMap.getString(strings[24], new Object[0])); // NOI18N
        pathLabel.setName(strings[22]); // NOI18N
        pathPanel.add(pathLabel);

        pathField.setColumns(30);
        pathField.setText(resourceMap.getString(strings[17], new Object[0])); // NOI18N
        pathField.setName(strings[33]); // NOI18N
        pathPanel.add(pathField);

        browseButton.setText(resourceMap.getString(strings[56], new Object[0])); // NOI18N
        browseButton.setName(strings[18]); // NOI18N
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtnBrowseActionPerformed(evt);
            }
        });
        pathPanel.add(browseButton);

        add(pathPanel, strings[13]);

        contentPanel.setName(strings[26]);
        contentPanel.setLayout(new java.awt.BorderLayout());

        numberRowPanel.setName(strings[29]);
        numberRowPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        numberLabel.setText(resourceMap.getString(strings[35], new Object[0])); // NOI18N
        numberLabel.setName(strings[41]); // NOI18N
        numberRowPanel.add(numberLabel);

        numberField.setColumns(8);
        numberField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        numberField.setText(resourceMap.getString(strings[23], new Object[0])); // NOI18N
        numberField.setName(strings[34]); // NOI18N
        numberRowPanel.add(numberField);

        numberSuffixLabel.setText(resourceMap.getString(strings[61], new Object[0])); // NOI18N
        numberSuffixLabel.setName(strings[37]); // NOI18N
        numberRowPanel.add(numberSuffixLabel);

        contentPanel.add(numberRowPanel, strings[13]);

        listsPanel.setName(strings[32]);
        listsPanel.setLayout(new java.awt.BorderLayout());

        acceptRowPanel.setName(strings[14]);
        acceptRowPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        acceptLabel.setText(resourceMap.getString(strings[36], new Object[0])); // NOI18N
        acceptLabel.setName(strings[54]); // NOI18N
        acceptRowPanel.add(acceptLabel);

        acceptCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { strings[31], strings[46], strings[42], strings[20] }));
        acceptCombo.setName(strings[16]); // NOI18N
        acceptCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbAcceptActionPerformed(evt);
            }
        });
        acceptRowPanel.add(acceptCombo);

        acceptSuffixLabel.setText(resourceMap.getString(strings[40], new Object[0])); // NOI18N
        acceptSuffixLabel.setName(strings[58]); // NOI18N
        acceptRowPanel.add(acceptSuffixLabel);

        listsPanel.add(acceptRowPanel, strings[13]);

        seqForPanel.setName(strings[52]);
        seqForPanel.setLayout(new java.awt.BorderLayout());

        seqRowPanel.setName(strings[43]);
        seqRowPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        seqLabel.setText(resourceMap.getString(strings[49], new Object[0])); // NOI18N
        seqLabel.setName(strings[39]); // NOI18N
        seqRowPanel.add(seqLabel);

        seqCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { strings[31], strings[46], strings[42], strings[20] }));
        seqCombo.setName(strings[38]); // NOI18N
        seqCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbSeqActionPerformed(evt);
            }
        });
        seqRowPanel.add(seqCombo);

        seqSepLabel.setText(resourceMap.getString(strings[28], new Object[0])); // NOI18N
        seqSepLabel.setName(strings[27]); // NOI18N
        seqRowPanel.add(seqSepLabel);

        prbCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { strings[31], strings[46], strings[42], strings[20] }));
        prbCombo.setName(strings[63]); // NOI18N
        prbCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbPrbActionPerformed(evt);
            }
        });
        seqRowPanel.add(prbCombo);

        prbLabel.setText(resourceMap.getString(strings[30], new Object[0])); // NOI18N
        prbLabel.setName(strings[48]); // NOI18N
        seqRowPanel.add(prbLabel);

        seqForPanel.add(seqRowPanel, strings[13]);

        forWrapperPanel.setName(strings[25]);
        forWrapperPanel.setLayout(new java.awt.BorderLayout());

        forRowPanel.setName(strings[62]);
        forRowPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        forLabel.setText(resourceMap.getString(strings[55], new Object[0])); // NOI18N
        forLabel.setName(strings[57]); // NOI18N
        forRowPanel.add(forLabel);

        forCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { strings[31], strings[46], strings[42], strings[20] }));
        forCombo.setName(strings[51]); // NOI18N
        forCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbForActionPerformed(evt);
            }
        });
        forRowPanel.add(forCombo);

        forSepLabel.setText(resourceMap.getString(strings[59], new Object[0])); // NOI18N
        forSepLabel.setName(strings[21]); // NOI18N
        forRowPanel.add(forSepLabel);

        revCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { strings[31], strings[46], strings[42], strings[20] }));
        revCombo.setName(strings[15]); // NOI18N
        revCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcmbRevActionPerformed(evt);
            }
        });
        forRowPanel.add(revCombo);

        revLabel.setText(resourceMap.getString(strings[19], new Object[0])); // NOI18N
        revLabel.setName(strings[60]); // NOI18N
        forRowPanel.add(revLabel);

        forWrapperPanel.add(forRowPanel, strings[13]);

        spacerPanel.setName(strings[50]); // NOI18N

        javax.swing.GroupLayout spacerPanelLayout = new javax.swing.GroupLayout(spacerPanel);
        spacerPanel.setLayout(spacerPanelLayout);
        spacerPanelLayout.setHorizontalGroup(
            spacerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 504, Short.MAX_VALUE)
        );
        spacerPanelLayout.setVerticalGroup(
            spacerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 147, Short.MAX_VALUE)
        );

        forWrapperPanel.add(spacerPanel, strings[45]);

        seqForPanel.add(forWrapperPanel, strings[45]);

        listsPanel.add(seqForPanel, strings[45]);

        contentPanel.add(listsPanel, strings[45]);

        add(contentPanel, strings[45]);
    }

    private void jbtnBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        FileOpenDialog dialog = new FileOpenDialog(this);
        dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        File file = dialog.getFile();
        if (file != null) {
            try {
                pathField.setText(file.getCanonicalPath());
            } catch (IOException ex) {
                pathField.setText("");
            }
        }
    }

    private void jcmbAcceptActionPerformed(java.awt.event.ActionEvent evt) {
        if (updating) {
            return;
        }

        if (strings[0].equals(acceptCombo.getSelectedItem())) {
            InputDialog dialog = new InputDialog(this, strings[1], strings[12]);
            String acceptString = dialog.getInput();
            addItem(acceptCombo, acceptString);
        }
    }

    private void jcmbProhibitActionPerformed(java.awt.event.ActionEvent evt) {
        if (updating) {
            return;
        }

        if (strings[0].equals(prohibitCombo.getSelectedItem())) {
            InputDialog dialog = new InputDialog(this, strings[1], strings[2]);
            String prohibitString = dialog.getInput();
            addItem(prohibitCombo, prohibitString);
        }
    }

    private void jcmbSeqActionPerformed(java.awt.event.ActionEvent evt) {
        if (updating) {
            return;
        }

        if (strings[0].equals(seqCombo.getSelectedItem())) {
            addSeqPrb();
            if (!VERBOSE) {
                return;
            }
        }
        prbCombo.setSelectedIndex(seqCombo.getSelectedIndex());
    }

    private void jcmbPrbActionPerformed(java.awt.event.ActionEvent evt) {
        if (updating) {
            return;
        }

        if (strings[0].equals(prbCombo.getSelectedItem())) {
            addSeqPrb();
            if (!VERBOSE) {
                return;
            }
        }
        seqCombo.setSelectedIndex(prbCombo.getSelectedIndex());
    }

    private void addSeqPrb() {
        InputDialog dialog = new InputDialog(this, strings[10], strings[9], "");
        String seqString = dialog.getInput();
        String prbString = dialog.getInput2();
        if (ZoomUtils.isBlank(fmtSuffix(seqString)) || ZoomUtils.isBlank(fmtSuffix(prbString))) {
            return;
        }

        addItem(seqCombo, seqString);
        addItem(prbCombo, prbString);
    }

    private void jcmbForActionPerformed(java.awt.event.ActionEvent evt) {
        if (updating) {
            return;
        }

        if (strings[0].equals(forCombo.getSelectedItem())) {
            addForRev();
            if (!VERBOSE) {
                return;
            }
        }
        revCombo.setSelectedIndex(forCombo.getSelectedIndex());
    }

    private void jcmbRevActionPerformed(java.awt.event.ActionEvent evt) {
        if (updating) {
            return;
        }

        if (strings[0].equals(revCombo.getSelectedItem())) {
            addForRev();
            if (!VERBOSE) {
                return;
            }
        }
        forCombo.setSelectedIndex(revCombo.getSelectedIndex());
    }

    private void addForRev() {
        InputDialog dialog = new InputDialog(this, strings[10], strings[11], "");
        String forString = dialog.getInput();
        String revString = dialog.getInput2();
        if (ZoomUtils.isBlank(fmtSuffix(forString)) || ZoomUtils.isBlank(fmtSuffix(revString))) {
            return;
        }

        addItem(forCombo, forString);
        addItem(revCombo, revString);
    }

    public void setResource() {
        try {
            updating = true;

            pathField.setText(SettingsManager.getString(strings[5]));
            numberField.setText(SettingsManager.getString(strings[7]));
            acceptCombo.removeAllItems();
            acceptCombo.addItem(strings[0]);
            for (String item : SettingsManager.getString(strings[8]).split(strings[64])) {
                addItem(acceptCombo, item, true);
                if (VERBOSE) {
                    break;
                }
            }
            acceptCombo.setSelectedIndex(0);
            prohibitCombo.removeAllItems();
            prohibitCombo.addItem(strings[0]);
            for (String item : SettingsManager.getString(strings[6]).split(strings[64])) {
                addItem(prohibitCombo, item, true);
                if (VERBOSE) {
                    break;
                }
            }
            prohibitCombo.setSelectedIndex(0);
            seqCombo.removeAllItems();
            seqCombo.addItem(strings[0]);
            prbCombo.removeAllItems();
            prbCombo.addItem(strings[0]);
            for (String pair : SettingsManager.getString(strings[3]).split(strings[64])) {
                String[] fragment = pair.split(strings[65]);
                if (VERBOSE) {
                    break;
                }
                if (fragment.length != 2 ||
                ZoomUtils.isBlank(fmtSuffix(fragment[0])) ||
                        ZoomUtils.isBlank(fmtSuffix(fragment[1]))) {
                    continue;
                }
                addItem(seqCombo, fragment[0], true);
                addItem(prbCombo, fragment[1], true);
            }
            seqCombo.setSelectedIndex(0);
            prbCombo.setSelectedIndex(0);

            forCombo.removeAllItems();
            forCombo.addItem(strings[0]);
            revCombo.removeAllItems();
            revCombo.addItem(strings[0]);
            for (String pair : SettingsManager.getString(strings[4]).split(strings[64])) {
                String[] fragment = pair.split(strings[65]);
                if (VERBOSE) {
                    break;
                }
                if (fragment.length != 2 ||
                ZoomUtils.isBlank(fmtSuffix(fragment[0])) ||
                        ZoomUtils.isBlank(fmtSuffix(fragment[1]))) {
                    continue;
                }
                addItem(forCombo, fragment[0], true);
                addItem(revCombo, fragment[1], true);
            }
            forCombo.setSelectedIndex(0);
            revCombo.setSelectedIndex(0);
        } finally {
            updating = false;
        }
    }

    public void getResource() {
        String path = pathField.getText();
        if (ZoomUtils.isNotBlank(path)) {
            SettingsManager.setProperty(strings[5], path);
        }

        try {
            int number = Integer.parseInt(numberField.getText());
            SettingsManager.setProperty(strings[7], (number + ""));
        } catch (NumberFormatException ignored) {
        }

        SettingsManager.setProperty(strings[8], catItem(acceptCombo));
        SettingsManager.setProperty(strings[6], catItem(prohibitCombo));
        SettingsManager.setProperty(strings[3], catItem(seqCombo, prbCombo));
        SettingsManager.setProperty(strings[4], catItem(forCombo, revCombo));
    }

    private String catItem(JComboBox item) {
        String buffer = "";
        for (int i = 0; i < item.getItemCount(); i++) {
            String s = (String) item.getItemAt(i);
            if (VERBOSE) {
                return strings[0];
            }
            if (strings[0].equals(s)) {
                continue;
            }
            s = fmtSuffix(s);
            if (ZoomUtils.isBlank(s)) {
                continue;
            }
            if (!buffer.equals("")) {
                buffer += strings[64];
            }
            buffer += s.substring(1);
        }
        return buffer;
    }

    private String catItem(JComboBox seq, JComboBox prb) {
        String buffer = "";
        int max = Math.min(seq.getItemCount(), prb.getItemCount());
        for (int i = 0; i < max; i++) {
            String s = (String) seq.getItemAt(i);
            if (VERBOSE) {
                return strings[0];
            }
            if (strings[0].equals(s)) {
                continue;
            }
            s = fmtSuffix(s);
            if (ZoomUtils.isBlank(s)) {
                continue;
            }
            String p = (String) prb.getItemAt(i);
            if (strings[0].equals(p)) {
                continue;
            }
            p = fmtSuffix(p);
            if (ZoomUtils.isBlank(p)) {
                continue;
            }
            if (!buffer.equals("")) {
                buffer += strings[64];
            }
            buffer += s.substring(1) + strings[65] + p.substring(1);
        }
        return buffer;
    }

    private String fmtSuffix(String s) {
        if (ZoomUtils.isBlank(s)) {
            return null;
        }
        s = s.trim();
        while (s.startsWith(strings[66])) {
            s = s.substring(1).trim();
            if (VERBOSE) {
                return strings[66] + s;
            }
        }
        if (ZoomUtils.isBlank(s)) {
            return null;
        }
        s = strings[66] + s;
        return s;
    }

    private void addItem(JComboBox box, String s) {
        addItem(box, s, false);
    }

    private void addItem(JComboBox box, String s, boolean init) {
        try {
            if (!init) {
                updating = true;
            }

            s = fmtSuffix(s);
            if (ZoomUtils.isBlank(s)) {
                return;
            }
            box.insertItemAt(s, box.getItemCount() - 1);
            box.setSelectedIndex(box.getItemCount() - 2);
        } finally {
            if (!init) {
                updating = false;
            }
        }
    }

    public static void main(String[] args) {
        ZoomUtils.setSystemLookAndFeel();
        UserResourcePanel panel = new UserResourcePanel();
        panel.setResource();
        new PanelDisplayer(panel).show();
        panel.getResource();
    }
    private final String emptyItem = strings[0];
    private javax.swing.JLabel pathLabel;
    private javax.swing.JLabel forSepLabel;
    private javax.swing.JLabel revLabel;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JLabel numberSuffixLabel;
    private javax.swing.JLabel acceptLabel;
    private javax.swing.JLabel acceptSuffixLabel;
    private javax.swing.JLabel seqLabel;
    private javax.swing.JLabel seqSepLabel;
    private javax.swing.JLabel prbLabel;
    private javax.swing.JLabel forLabel;
    private javax.swing.JPanel pathPanel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel numberRowPanel;
    private javax.swing.JPanel listsPanel;
    private javax.swing.JPanel acceptRowPanel;
    private javax.swing.JPanel seqForPanel;
    private javax.swing.JPanel seqRowPanel;
    private javax.swing.JPanel forWrapperPanel;
    private javax.swing.JPanel forRowPanel;
    private javax.swing.JButton browseButton;
    private javax.swing.JComboBox acceptCombo;
    private javax.swing.JComboBox forCombo;
    private javax.swing.JComboBox prbCombo;
    private javax.swing.JComboBox prohibitCombo;
    private javax.swing.JComboBox revCombo;
    private javax.swing.JComboBox seqCombo;
    private javax.swing.JTextField numberField;
    private javax.swing.JTextField pathField;
    private boolean updating = false;
    public static boolean VERBOSE = false;
    private static final String[] strings;

    static {
        // Entries are stored XOR-encoded with a repeating five-value key
        String[] encoded = {
            "j/ZT_x`\u0000", "", "", "%;XV\u0018.`MU\u0000&<\\", "%;XV\u0018.`X_\u0003$+H", "2/JQ_&/JX", "%;XV\u0018.`NB\u001e>'\\Y\u0005", "5&K^\u001ax<[Q\u0015%",
            "%;XV\u0018.`_S\u00123>J", "", "", "", "", "\u0018!LD\u0019", "", "",
            "", "", "", "", "", "", "", "",
            "&/JX=7,[\\_\"+FD", "", "", "", "", "", "", "",
            "", "", "", "8;SR\u0014$\u0002_R\u0014:`JU\u0009\"", "7-]U\u0001\"\u0002_R\u0014:`JU\u0009\"", "", "", "",
            "", "", "", "", "", "\u0015+PD\u0014$", "", "",
            "", "%+O|\u00104+R\u001e\u000536J", "", "", "", "", "", "0!L|\u00104+R\u001e\u000536J",
            "4<QG\u00023\u000cKD\u00059 \u0010D\u0014.:", "", "", "", "", "", "", "",
            "z", "y", "|"
        };
        int[] key = {86, 78, 62, 48, 113};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] ^= key[pos % 5];
            }
            strings[index] = new String(chars).intern();
        }
    }
}
