/*
 * Drives a multi-card wizard for the owning dialog by filling in the CardManager hooks. getCard
 * maps a letter to a card name, and nextStatus picks the next step from the dialog's radio
 * selections and the integer read through _access$300. finishCard checks the current card and
 * returns false to keep the user on it. showCard prepares a card's widgets before switching the
 * dialog's CardLayout, and finish closes the dialog. Card names, step names and message parts all
 * come from the STRINGS table, which is filled once when the class loads.
 */
package com.ixtenor.zoom.gui.lcs;

import com.ixtenor.codec.core.Codec;
import com.ixtenor.zoom.gui.common.CardManager;
import com.ixtenor.zoom.model.ZoomUtils;

import java.awt.CardLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

class LCSWizardDialog$1
extends CardManager {
    /**
     * Owning dialog; every widget and helper this class uses is reached through its static
     * _access$ methods.
     */
    final LCSWizardDialog dialog;
    /**
     * Decoded table looked up by fixed position throughout the class, so reordering the encoded
     * array changes every card, step and message lookup.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
            "o", "{", "y", "n", "p", "z", "v", "l", "m", "oq",
            "v", "od", "o", "n", "v", "oq", "od", "n", "", "",
            "STW", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // Same length as the source array, so STRINGS[i] is always the decoded form of encoded[i].
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /** Reverses the XOR with a repeating five-value key applied to the stored texts. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the character position, e.g. index 7 gives 7 % 5 = 2 and key 36;
            // XOR with the same key undoes itself.
            switch (i % 5) {
                case 0: {
                    key = 63;
                    break;
                }
                case 1: {
                    key = 55;
                    break;
                }
                case 2: {
                    key = 36;
                    break;
                }
                case 3: {
                    key = 41;
                    break;
                }
                default: {
                    key = 60;
                    break;
                }
            }
            // Each key is below 64, so only the low six bits of a character can change.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded texts share one instance, but the comparisons in this class
        // use equals and do not rely on it.
        return new String(chars).intern();
    }

    LCSWizardDialog$1(LCSWizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected List<String> getStatusRuns() {
        ArrayList<String> runs = new ArrayList<String>();
        runs.add(STRINGS[15]);
        runs.add(STRINGS[16]);
        runs.add(STRINGS[14]);
        runs.add(STRINGS[17]);
        return runs;
    }

    @Override
    protected String getCard(char letter) {
        switch (letter) {
            case 'P': {
                return STRINGS[0];
            }
            case 'F': {
                return STRINGS[2];
            }
            case 'Q': {
                return STRINGS[3];
            }
            case 'D': {
                return STRINGS[1];
            }
            case 'O': {
                return STRINGS[4];
            }
            case 'E': {
                return STRINGS[5];
            }
            case 'I': {
                return STRINGS[6];
            }
            case 'S': {
                return STRINGS[7];
            }
            case 'R': {
                return STRINGS[8];
            }
        }
        // For an unknown letter this throws AssertionError when assertions are enabled, otherwise
        // the method returns an empty card name.
        assert false;
        return "";
    }

    @Override
    protected JButton getBackButton() {
        return LCSWizardDialog._access$000(this.dialog);
    }

    @Override
    protected JButton getForwardButton() {
        return LCSWizardDialog._access$100(this.dialog);
    }

    @Override
    protected void showCard(String card) {
        // Leaving a card's error area visible would carry an old message onto the next display of
        // that card.
        if (card.equals(STRINGS[0])) {
            LCSWizardDialog._access$200(this.dialog).setVisible(false);
        }
        if (card.equals(STRINGS[2])) {
            // Starts from a generic text that embeds the numeric code; the switch replaces it for
            // codes 1, 2, 3, 4, 9, 10 and 14, so code 5 keeps the generic text containing 5.
            String summary = STRINGS[22] + LCSWizardDialog._access$300(this.dialog);
            summary = summary + STRINGS[29] + Codec.NAME + STRINGS[21];
            switch (LCSWizardDialog._access$300(this.dialog)) {
                case 1: {
                    summary = STRINGS[33] + STRINGS[28] + STRINGS[36];
                    break;
                }
                case 2: {
                    summary = STRINGS[32] + STRINGS[27];
                    break;
                }
                case 3: {
                    summary = STRINGS[23] + STRINGS[27];
                    break;
                }
                case 4: {
                    summary = STRINGS[24] + STRINGS[27];
                    break;
                }
                case 9: {
                    summary = STRINGS[30] + STRINGS[29] + Codec.NAME + STRINGS[21];
                    break;
                }
                case 10: {
                    summary = STRINGS[35] + STRINGS[27];
                    break;
                }
                case 14: {
                    summary = STRINGS[25] + STRINGS[31];
                }
            }
            // The chosen summary is wrapped between a fixed prefix and suffix before it is shown.
            LCSWizardDialog._access$400(this.dialog).setText(STRINGS[34] + summary + STRINGS[26]);
        }
        if (card.equals(STRINGS[6])) {
            LCSWizardDialog._access$500(this.dialog).setVisible(false);
        }
        ((CardLayout)LCSWizardDialog._access$600(this.dialog).getLayout()).show(LCSWizardDialog._access$600(this.dialog), card);
    }

    @Override
    protected String nextStatus(String from) {
        // An empty name is the start: the first of the three selected options wins, checked in the
        // order 700, 800, 900, and an empty result comes back if none is selected.
        if (from.equals("")) {
            if (LCSWizardDialog._access$700(this.dialog).isSelected()) {
                return STRINGS[12];
            }
            if (LCSWizardDialog._access$800(this.dialog).isSelected()) {
                return STRINGS[10];
            }
            if (LCSWizardDialog._access$900(this.dialog).isSelected()) {
                return STRINGS[13];
            }
            return "";
        }
        if (from.equals(STRINGS[12])) {
            // A code of 0 leads to STRINGS[11], and any other value to STRINGS[9].
            if (LCSWizardDialog._access$300(this.dialog) == 0) {
                return STRINGS[11];
            }
            return STRINGS[9];
        }
        return super.nextStatus(from);
    }

    @Override
    protected boolean finishCard(String card) {
        if (card.equals(STRINGS[0])) {
            String input = LCSWizardDialog._access$1000(this.dialog);
            // A non-blank value from _access$1000 is treated as an error message; it is shown and
            // the user stays on the card.
            if (ZoomUtils.isNotBlank(input)) {
                LCSWizardDialog._access$200(this.dialog).setErrorMessage(input);
                return false;
            }
            LCSWizardDialog._access$200(this.dialog).setVisible(false);
            try {
                // A null suffix makes File.createTempFile use ".tmp", and deleteOnExit removes the
                // file when the JVM exits.
                File file = File.createTempFile(STRINGS[20], null);
                file.deleteOnExit();
                // Stops on this card when the helper rejects the canonical path.
                if (!LCSWizardDialog._access$1100(this.dialog, file.getCanonicalPath())) {
                    return false;
                }
                Codec codec = new Codec(10, STRINGS[18]);
                // The encoded integer for the absolute path is stored through _access$302; an
                // IOException from creating the file or resolving its path returns false with no
                // message.
                LCSWizardDialog._access$302(this.dialog, codec.encode(file.getAbsolutePath()));
                return true;
            }
            catch (IOException e) {
                return false;
            }
        }
        if (card.equals(STRINGS[6])) {
            String value = "";
            if (LCSWizardDialog._access$1200(this.dialog).isSelected()) {
                // Joins the non-blank fields and appends STRINGS[19] after each odd-numbered one,
                // so a, b, c gives "ab", the separator, then "c"; a null split result leaves the
                // value empty.
                int count = 0;
                String[] fields = ZoomUtils.splitNonBlank(LCSWizardDialog._access$1300(this.dialog).getText());
                for (String field : fields != null ? fields : new String[0]) {
                    value = value + field;
                    if ((count & 1) == 1) {
                        value = value + STRINGS[19];
                    }
                    ++count;
                }
            } else {
                // Otherwise the value comes from the head of the file named in the text field.
                value = ZoomUtils.readFileHead(LCSWizardDialog._access$1400(this.dialog).getText());
            }
            // Any non-blank result from _access$1500 is shown as an error and keeps the user on
            // the card.
            String error = LCSWizardDialog._access$1500(this.dialog, value);
            if (ZoomUtils.isNotBlank(error)) {
                LCSWizardDialog._access$500(this.dialog).setErrorMessage(error);
                return false;
            }
            LCSWizardDialog._access$500(this.dialog).setVisible(false);
            return true;
        }
        // Cards without their own check are left to the superclass.
        return super.finishCard(card);
    }

    @Override
    protected void finish() {
        // Hides the dialog, then dispose releases its window resources.
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }
}
