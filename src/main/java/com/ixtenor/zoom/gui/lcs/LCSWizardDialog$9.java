/*
 * Passes each action event unchanged to LCSWizardDialog._access$2300, together with the dialog
 * given at construction.
 */
package com.ixtenor.zoom.gui.lcs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LCSWizardDialog$9
implements ActionListener {
    final LCSWizardDialog dialog;

    LCSWizardDialog$9(LCSWizardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        LCSWizardDialog._access$2300(this.dialog, actionEvent);
    }
}
