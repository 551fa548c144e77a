/*
 * Passes each action event unchanged to LCSWizardDialog._access$2500, together with the dialog
 * given at construction.
 */
package com.ixtenor.zoom.gui.lcs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LCSWizardDialog$11
implements ActionListener {
    final LCSWizardDialog dialog;

    LCSWizardDialog$11(LCSWizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        LCSWizardDialog._access$2500(this.dialog, actionEvent);
    }
}
