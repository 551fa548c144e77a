/*
 * Walks LCSWizardDialog through two paths on the event thread, reaching its parts through the
 * static _access$ methods. shownCard picks the visible child of the container from _access$600,
 * inShownCard collects that card's components of one exact class, and start clicks a choice and
 * then the _access$100 button. The path started with _access$700 fills the text fields and expects
 * the card of _access$400, with Codec.REFUSED in its text. The path started with _access$800 tries
 * blank and non-blank keys, typed into _access$1300 or read from the file named in _access$1400.
 */
package com.ixtenor.zoom.gui.lcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtenor.codec.core.Codec;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LCSWizardDialogTest {

    private LCSWizardDialog dialog;

    /**
     * The first visible child counts as the shown card; null comes back when none is visible.
     */
    private Component shownCard() {
        for (Component card : LCSWizardDialog._access$600(dialog).getComponents()) {
            if (card.isVisible()) {
                return card;
            }
        }
        return null;
    }

    private <T> List<T> inShownCard(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : ((Container) shownCard()).getComponents()) {
            // Only exact class matches count, so subclasses of the requested type are skipped.
            if (type == c.getClass()) {
                found.add(type.cast(c));
            }
        }
        return found;
    }

    private void start(AbstractButton choice) {
        choice.doClick();
        // The choice is clicked first so that the _access$100 click acts on it.
        LCSWizardDialog._access$100(dialog).doClick();
    }

    @Test
    public void everyPathIsRefused() throws Exception {
        // An AssertionError is not an Exception, so it escapes the catch below; invokeAndWait then
        // throws InvocationTargetException for it, and the test fails either way.
        SwingUtilities.invokeAndWait(() -> {
            try {
                dialog = new LCSWizardDialog(null);
                AbstractButton next = LCSWizardDialog._access$100(dialog);
                start(LCSWizardDialog._access$700(dialog));
                assertSame(LCSWizardDialog._access$200(dialog).getParent(), shownCard());
                next.doClick();
                assertTrue(LCSWizardDialog._access$200(dialog).isVisible());
                for (JTextField field : inShownCard(JTextField.class)) {
                    field.setText("Ann Example");
                }
                next.doClick();
                assertSame(LCSWizardDialog._access$400(dialog).getParent(), shownCard());
                assertNotEquals(0, LCSWizardDialog._access$300(dialog));
                assertTrue(LCSWizardDialog._access$400(dialog).getText().contains("" + Codec.REFUSED));

                // A fresh dialog, so the second path starts again from the first card.
                dialog = new LCSWizardDialog(null);
                next = LCSWizardDialog._access$100(dialog);
                start(LCSWizardDialog._access$800(dialog));
                Component install = shownCard();
                assertSame(LCSWizardDialog._access$500(dialog).getParent(), install);
                // A key of one space gets the same tooltip as the empty key file further down.
                LCSWizardDialog._access$1300(dialog).setText(" ");
                next.doClick();
                assertEquals("No licence key was found.", LCSWizardDialog._access$500(dialog).getToolTipText());
                // Hiding _access$500 before each click shows whether that click made it visible
                // again.
                LCSWizardDialog._access$500(dialog).setVisible(false);
                // A non-blank key keeps the install card shown and makes _access$500 visible
                // again; its tooltip is not checked here.
                LCSWizardDialog._access$1300(dialog).setText("AAAA-BBBB CCCC-DDDD");
                next.doClick();
                assertSame(install, shownCard());
                assertTrue(LCSWizardDialog._access$500(dialog).isVisible());
                LCSWizardDialog._access$500(dialog).setVisible(false);
                inShownCard(JRadioButton.class).get(1).doClick();
                // The temporary file starts empty, so the first attempt finds no key; once
                // "AAAA-BBBB" is written, the outcome matches that of the typed key.
                File key = File.createTempFile("key", null);
                key.deleteOnExit();
                LCSWizardDialog._access$1400(dialog).setText(key.getPath());
                next.doClick();
                assertEquals("No licence key was found.", LCSWizardDialog._access$500(dialog).getToolTipText());
                LCSWizardDialog._access$500(dialog).setVisible(false);
                Files.writeString(key.toPath(), "AAAA-BBBB");
                next.doClick();
                assertSame(install, shownCard());
                assertTrue(LCSWizardDialog._access$500(dialog).isVisible());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
