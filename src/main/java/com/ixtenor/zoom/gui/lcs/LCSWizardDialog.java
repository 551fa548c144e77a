/*
 * Builds a modal licence wizard from a CardLayout deck of pages and a row of Back, Next and Cancel
 * buttons. The constructor lays out each page with the row and cell GridBag helpers and registers
 * it under the name that cards.getCard returns for its letter. It then attaches the numbered
 * listener classes. The private checks, file writing, key installation and widgets are reached
 * from other classes only through the static _access methods, which take the dialog as their first
 * argument.
 */
package com.ixtenor.zoom.gui.lcs;

import com.ixtenor.codec.core.Codec;
import com.ixtenor.zoom.gui.common.WarningIcon;
import com.ixtenor.zoom.model.ZoomUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal licence wizard: the root page offers three choices (request a licence from the licence server,
 * install a licence key, show the licence status); LCSWizardDialog$1 moves through the cards.
 */
public class LCSWizardDialog extends JDialog {

    /**
     * Its getCard names each card in the deck, and its back and forward, called through
     * _access$1600 and _access$1700, switch between the cards.
     */
    private final LCSWizardDialog$1 cards;
    /**
     * All pages live here as CardLayout cards; the root page is added first, so it is the one
     * shown when the dialog opens.
     */
    private final JPanel deck = new JPanel(new CardLayout());
    private final JButton backButton = new JButton("Back");
    private final JButton nextButton = new JButton("Next");
    private final JButton cancelButton = new JButton("Cancel");

    private final JRadioButton requestChoice = new JRadioButton("Request a licence from the licence server");
    private final JRadioButton installChoice = new JRadioButton("Install a licence key");
    private final JRadioButton statusChoice = new JRadioButton("Show the licence status");

    private final JTextField nameField = new JTextField(24);
    private final JTextField organisationField = new JTextField(24);
    private final JTextField emailField = new JTextField(24);
    private final WarningIcon requestWarning = new WarningIcon();
    /**
     * Within this class it is only read by _access$300 and set by _access$302.
     */
    private int code;

    /**
     * Sits on the refusal card under its heading.
     */
    private final JLabel messageLabel = new JLabel();

    /**
     * Starts selected, so the pasted-text source is active until the file choice is picked.
     */
    private final JRadioButton keyTextChoice = new JRadioButton("Paste the licence key:", true);
    private final JRadioButton keyFileChoice = new JRadioButton("Load the licence key from a file:");
    private final JTextArea keyText = new JTextArea(6, 32);
    private final JTextField keyFile = new JTextField(24);
    private final JButton browseButton = new JButton("Browse...");
    private final WarningIcon keyWarning = new WarningIcon();

    public LCSWizardDialog(Window owner) {
        super(owner, "Licence", ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Created before any card is added, since every deck.add after the root page asks it for a
        // card name.
        cards = new LCSWizardDialog$1(this);

        ButtonGroup choices = new ButtonGroup();
        choices.add(requestChoice);
        choices.add(installChoice);
        choices.add(statusChoice);
        // Rows 1 to 3 of the root page hold the options, and the button group keeps at most one of
        // them selected.
        JPanel root = page(new JLabel("What do you want to do?"));
        root.add(requestChoice, row(1));
        root.add(installChoice, row(2));
        root.add(statusChoice, row(3));
        deck.add(root, "");

        JPanel request = page(new JLabel("Your details for the licence request:"));
        request.add(new JLabel("Name:"), cell(0, 1));
        request.add(nameField, cell(1, 1));
        request.add(new JLabel("Organisation:"), cell(0, 2));
        request.add(organisationField, cell(1, 2));
        request.add(new JLabel("E-mail:"), cell(0, 3));
        request.add(emailField, cell(1, 3));
        // Row 4 holds the warning, which is hidden at the end of the constructor until an error is
        // shown.
        request.add(requestWarning, row(4));
        deck.add(request, cards.getCard('P'));

        JPanel failure = page(new JLabel("The licence server refused the request."));
        failure.add(messageLabel, row(1));
        deck.add(failure, cards.getCard('F'));

        ButtonGroup keySources = new ButtonGroup();
        keySources.add(keyTextChoice);
        keySources.add(keyFileChoice);
        JPanel install = page(keyTextChoice);
        JScrollPane keyScroll = new JScrollPane(keyText);
        // GridBagLayout shrinks a component to its minimum size when space runs short, and a
        // scroll pane's default minimum is tiny. Pinning the minimum to the preferred size keeps
        // the key area usable.
        keyScroll.setMinimumSize(keyScroll.getPreferredSize());
        install.add(keyScroll, row(1));
        install.add(keyFileChoice, row(2));
        // The file field spans columns 0 and 1 and takes the extra width, leaving column 2 to the
        // browse button.
        GridBagConstraints file = cell(0, 3);
        file.gridwidth = 2;
        file.weightx = 1;
        install.add(keyFile, file);
        install.add(browseButton, cell(2, 3));
        install.add(keyWarning, row(4));
        deck.add(install, cards.getCard('I'));

        deck.add(page(new JLabel("The licence request was accepted.")), cards.getCard('S'));
        deck.add(page(new JLabel("No licence key is installed.")), cards.getCard('Q'));
        // These four cards are registered as empty panels.
        deck.add(new JPanel(), cards.getCard('D'));
        deck.add(new JPanel(), cards.getCard('O'));
        deck.add(new JPanel(), cards.getCard('E'));
        deck.add(new JPanel(), cards.getCard('R'));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        getContentPane().add(deck, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        // Each listener class is given the dialog itself when it is created.
        backButton.addActionListener(new LCSWizardDialog$2(this));
        nextButton.addActionListener(new LCSWizardDialog$3(this));
        cancelButton.addActionListener(new LCSWizardDialog$4(this));
        requestChoice.addActionListener(new LCSWizardDialog$5(this));
        installChoice.addActionListener(new LCSWizardDialog$6(this));
        statusChoice.addActionListener(new LCSWizardDialog$7(this));
        keyTextChoice.addActionListener(new LCSWizardDialog$8(this));
        keyFileChoice.addActionListener(new LCSWizardDialog$9(this));
        browseButton.addActionListener(new LCSWizardDialog$10(this));
        nameField.addActionListener(new LCSWizardDialog$11(this));
        organisationField.addActionListener(new LCSWizardDialog$12(this));
        emailField.addActionListener(new LCSWizardDialog$13(this));

        // Back starts disabled, and Next stays disabled until choiceActionPerformed runs.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        requestWarning.setVisible(false);
        keyWarning.setVisible(false);
        // Called with a null event, which the method ignores, to set the key widgets' starting
        // state: text area on, file field and browse off.
        keySourceActionPerformed(null);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Every page is a GridBag panel with a 12-pixel margin and its heading in row 0, so callers
     * add content from row 1.
     */
    private static JPanel page(JComponent heading) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(heading, row(0));
        return panel;
    }

    /**
     * A full-width row spanning all three columns, left-aligned and stretched horizontally with
     * 4-pixel insets; weightx stays 0.
     */
    private static GridBagConstraints row(int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 4, 4);
        return c;
    }

    /**
     * One column of a row. Only column 1 gets weightx 1, so on the request page the text fields
     * take the extra width and the labels in column 0 keep their size.
     */
    private static GridBagConstraints cell(int x, int y) {
        GridBagConstraints c = row(y);
        c.gridx = x;
        c.gridwidth = 1;
        c.weightx = x == 1 ? 1 : 0;
        return c;
    }

    /** Returns what is missing on the request card, or null when the request can be sent. */
    private String checkRequest() {
        // Fields are checked in order and only the first blank one is reported, e.g. a blank name
        // and a blank organisation give only the name message.
        if (ZoomUtils.isBlank(nameField.getText())) {
            return "Please enter your name.";
        }
        if (ZoomUtils.isBlank(organisationField.getText())) {
            return "Please enter your organisation.";
        }
        if (ZoomUtils.isBlank(emailField.getText())) {
            return "Please enter your e-mail address.";
        }
        return null;
    }

    /** Writes the request details into the file that the licence library sends. */
    private boolean writeRequest(String path) {
        Properties request = new Properties();
        // Values are trimmed before they are stored.
        request.setProperty("name", nameField.getText().trim());
        request.setProperty("org", organisationField.getText().trim());
        request.setProperty("email", emailField.getText().trim());
        try (OutputStream out = new FileOutputStream(path)) {
            request.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Hands the key to the licence library; returns why it was refused, or null when it was installed. */
    private String installKey(String key) {
        // A blank key is refused before the Codec is called.
        if (ZoomUtils.isBlank(key)) {
            return "No licence key was found.";
        }
        int answer = new Codec(10, "").decode(key);
        // A decode answer of zero means installed; any other answer is refused, with the number
        // quoted in the message.
        return answer == 0 ? null : "The licence server refused the key: code " + answer + ".";
    }

    private void choiceActionPerformed(ActionEvent evt) {
        nextButton.setEnabled(true);
    }

    private void keySourceActionPerformed(ActionEvent evt) {
        // Exactly one key source is editable at a time, following the selected radio button.
        boolean file = keyFileChoice.isSelected();
        keyText.setEnabled(!file);
        keyFile.setEnabled(file);
        browseButton.setEnabled(file);
    }

    private void browseActionPerformed(ActionEvent evt) {
        // The chooser starts from whatever path the field holds, and cancelling leaves the field
        // unchanged.
        JFileChooser chooser = new JFileChooser(keyFile.getText());
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            keyFile.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * When Enter is pressed in a field, focus moves to the next component; the event's source must
     * be a JComponent or the cast fails.
     */
    private void fieldActionPerformed(ActionEvent evt) {
        ((JComponent) evt.getSource()).transferFocus();
    }

    /**
     * The getters here return the dialog's own widget objects, so changes made through them show
     * directly in the dialog.
     */
    static JButton _access$000(LCSWizardDialog dialog) {
        return dialog.backButton;
    }

    static JButton _access$100(LCSWizardDialog dialog) {
        return dialog.nextButton;
    }

    static WarningIcon _access$200(LCSWizardDialog dialog) {
        return dialog.requestWarning;
    }

    static int _access$300(LCSWizardDialog dialog) {
        return dialog.code;
    }

    /**
     * Sets the field and returns the new value.
     */
    static int _access$302(LCSWizardDialog dialog, int code) {
        return dialog.code = code;
    }

    static JLabel _access$400(LCSWizardDialog dialog) {
        return dialog.messageLabel;
    }

    static WarningIcon _access$500(LCSWizardDialog dialog) {
        return dialog.keyWarning;
    }

    static JPanel _access$600(LCSWizardDialog dialog) {
        return dialog.deck;
    }

    static JRadioButton _access$700(LCSWizardDialog dialog) {
        return dialog.requestChoice;
    }

    static JRadioButton _access$800(LCSWizardDialog dialog) {
        return dialog.installChoice;
    }

    static JRadioButton _access$900(LCSWizardDialog dialog) {
        return dialog.statusChoice;
    }

    static String _access$1000(LCSWizardDialog dialog) {
        return dialog.checkRequest();
    }

    static boolean _access$1100(LCSWizardDialog dialog, String path) {
        return dialog.writeRequest(path);
    }

    static JRadioButton _access$1200(LCSWizardDialog dialog) {
        return dialog.keyTextChoice;
    }

    static JTextArea _access$1300(LCSWizardDialog dialog) {
        return dialog.keyText;
    }

    static JTextField _access$1400(LCSWizardDialog dialog) {
        return dialog.keyFile;
    }

    static String _access$1500(LCSWizardDialog dialog, String key) {
        return dialog.installKey(key);
    }

    /**
     * The event argument is unused; navigation is left entirely to the cards object.
     */
    static void _access$1600(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.cards.back();
    }

    static void _access$1700(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.cards.forward();
    }

    /**
     * Hides and disposes the dialog without any check, which has the same effect as closing the
     * window.
     */
    static void _access$1800(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * All three choice accessors forward to choiceActionPerformed, so each of them enables Next.
     */
    static void _access$1900(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.choiceActionPerformed(evt);
    }

    static void _access$2000(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.choiceActionPerformed(evt);
    }

    static void _access$2100(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.choiceActionPerformed(evt);
    }

    /**
     * Both key-source accessors rerun the same enablement update.
     */
    static void _access$2200(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.keySourceActionPerformed(evt);
    }

    static void _access$2300(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.keySourceActionPerformed(evt);
    }

    static void _access$2400(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.browseActionPerformed(evt);
    }

    /**
     * All three field accessors move focus on Enter.
     */
    static void _access$2500(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.fieldActionPerformed(evt);
    }

    static void _access$2600(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.fieldActionPerformed(evt);
    }

    static void _access$2700(LCSWizardDialog dialog, ActionEvent evt) {
        dialog.fieldActionPerformed(evt);
    }
}
