package com.ixtenor.zoom.gui;

import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.net.EntryCache;
import com.ixtenor.zoom.settings.SettingsManager;
import com.ixtenor.zoom.gui.common.PanelDisplayer;
import com.ixtenor.zoom.gui.config.ConfigPanel;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * The MiscHandler handles the leftover actions: options, manual and test.
 */
public class MiscHandler {
    private ZoomGuiKernel kernel;

    public MiscHandler(ZoomGuiKernel kernel) {
        this.kernel = kernel;
    }

    public void options() {
        ConfigPanel panel = new ConfigPanel();
        panel.getJpServerList().setServerList();
        panel.getJpUserResource().setResource();
        PanelDisplayer d = new PanelDisplayer(panel, lookupStrings[4]);
        d.show();
        panel.getJpServerList().getTimer().stop();
        panel.getJpServerList().getServerList();
        panel.getJpUserResource().getResource();
        EntryCache.save();
        try {
            SettingsManager.save();
        } catch (IOException ex) {
            ZoomUtils.showMessage(ex.getMessage());
        }
    }

    public void manual() {
        String str = lookupStrings[0];
        try {
            if (ZoomUtils.isWindows()) {
                Runtime.getRuntime().exec(lookupStrings[2] + str);
                return;
            }
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(new File(str));
                return;
            }
        } catch (IOException ioe) {
        }
        ZoomUtils.showMessage(lookupStrings[3] + str + lookupStrings[1]);
    }

    public void test() {
    }

    private static final String[] lookupStrings;
    static {
        // decode the obfuscated string table
        String[] encoded = { "A*/\u0002eVA\u0003\"", "", "p\u0002\nf\u0007pO\u001d2Ia\u001bN", "", "" };
        int[] key = { 19, 111, 110, 70, 40 };
        String[] strings = new String[encoded.length];
        for (int si = 0; si < encoded.length; si++) {
            char[] cs = encoded[si].toCharArray();
            int n = 0;
            if (cs.length > 0) do {
                cs[n] = (char) (cs[n] ^ key[n % 5]);
            } while (++n < cs.length);
            strings[si] = new String(cs).intern();
        }
        lookupStrings = strings;
    }

}
