/*
 * Shows a text file read-only in a scrolling text area of 80 columns by 25 rows. load reads the
 * file with a single read into a large buffer, replaces the area's text and moves the caret back
 * to the start. The text area is exposed so callers can adjust it further.
 */
package com.ixtenor.zoom.gui.common;

import java.awt.BorderLayout;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FileContentPanel extends JPanel {

    private static final String[] STRINGS = {
            decode("\u0019A\u001fr$("),
            decode(""),
            decode(""),
            decode("")
    };

    // Undoes the per-character XOR applied to the stored texts
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Creates new form FileContentPanel */
    public FileContentPanel() {
        initComponents();
    }

    public void load(String path) {
        try {
            FileReader fr = null;
            try {
                fr = new FileReader(path);
                // 10 * 1024 * 1000 is 10,240,000 chars. Only the chars returned by this single
                // read call are shown.
                char[] buf = new char[10 * 1024 * 1000];
                int len = fr.read(buf);
                // read returns -1 for an empty file
                textArea.setText(new String(buf, 0, Math.max(len, 0)));
            } finally {
                if (fr != null) {
                    fr.close();
                }
            }
        } catch (IOException ex) {
            // When opening or reading fails, the error is logged and setText has not run, so the
            // area keeps whatever text it held before.
            Logger.getLogger(FileContentPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Putting the caret at 0 scrolls the view back to the top of the newly loaded text.
        textArea.setCaretPosition(0);
    }

    public JTextArea getJtaContent() {
        return textArea;
    }

    /**
     * Builds the area inside the scroll pane and adds the scroll pane using the layout constraint
     * held in STRINGS[0].
     */
    private void initComponents() {
        scrollPane = new JScrollPane();
        textArea = new JTextArea();
        setName(STRINGS[2]);
        setLayout(new BorderLayout());
        scrollPane.setName(STRINGS[3]);
        textArea.setColumns(80);
        textArea.setEditable(false);
        textArea.setRows(25);
        textArea.setName(STRINGS[1]);
        scrollPane.setViewportView(textArea);
        add(scrollPane, STRINGS[0]);
    }

    private JScrollPane scrollPane;

    private JTextArea textArea;
}
