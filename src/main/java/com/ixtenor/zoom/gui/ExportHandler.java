package com.ixtenor.zoom.gui;

import com.ixtenor.zoom.reader.cursor.RecordCursor;
import com.ixtenor.zoom.export.writer.Exporter;
import com.ixtenor.zoom.export.writer.ExporterFactory;
import com.ixtenor.zoom.loader.ProgressScan;
import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.loader.ScanBuilder;
import com.ixtenor.zoom.model.CallbackWorker;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.runtime.SystemConfig;
import com.ixtenor.zoom.gui.common.SwingWorkerDialog;

/**
 * The ExportHandler exports the kernel's map token list in the supported formats.
 */
public class ExportHandler {
    private ZoomGuiKernel kernel;

    public ExportHandler(ZoomGuiKernel kernel) {
        this.kernel = kernel;
    }

    public void exportZOOMMap() {
        exportMap(lookupStrings[6]);
    }

    public void exportSAM() {
        exportMap(lookupStrings[2]);
    }

    public void exportBED() {
        exportMap(lookupStrings[1]);
    }

    public void exportGFF() {
        exportMap(lookupStrings[0]);
    }

    public void exportWIG() {
        exportMap(lookupStrings[5]);
    }

    private void exportMap(final String format) {
        final QueryList list = kernel.getMapTokenList();
        if (ZoomUtils.isEmpty(list))
            return;
        final ProgressScan scan = new ProgressScan(ScanBuilder.buildScanForQuery(list));
        final Exporter exporter = ExporterFactory.createExporter(new RecordCursor(scan), format);
        if (!exporter.isComplete()) {
            return;
        }
        CallbackWorker<Boolean, Void> sw = new CallbackWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                try {
                    kernel.registerScan(scan);
                    exporter.write();
                    return true;
                } finally {
                    exporter.close();
                }
            }
        };

        String message = lookupStrings[4] + format + lookupStrings[3];
        new SwingWorkerDialog(sw, message).execute();
    }

    public void exportConsensus() {
        SystemConfig.shutdown();
    }

    public void exportConsensusSeg() {
        SystemConfig.shutdown();
    }

    private static final String[] lookupStrings;
    static {
        // decode the obfuscated string table
        String[] encoded = { "e\u0008\u0002", "`\u000b\u0000", "q\u000f\u0009", "", "", "u\u0007\u0003", "x\u0001\u000b]" };
        int[] key = { 34, 78, 68, 16, 116 };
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
