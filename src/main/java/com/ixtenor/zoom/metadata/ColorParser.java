/*
 * Turns each data line of integers into one record. Every four values form a base whose symbol
 * follows the position of the largest value, A, C, G or T, and whose quality is that value. The
 * raw values are kept as extra bytes, the buffers are reused, and values beyond 254 bases on a
 * line are ignored.
 */
package com.ixtenor.zoom.metadata;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * ColorParser parses rows of four values per base; each base takes the symbol with the highest value.
 */
public class ColorParser extends RecordParser {

    private byte[] symbols;
    private byte[] qualities;
    private byte[] rawBytes;

    @Override
    protected void initParser() {
        boolean skipLocal = skipChecks;
        // Fixed flags 24 (bits 8 and 16), the same as TableParser with four values per base.
        format = 24;
        name = null;
        extra = null;
        quality = null;
        sequence = null;
        // Working buffers, reused for every record.
        symbols = new byte[254];
        qualities = new byte[254];
        rawBytes = new byte[254 * 4];
        if (TreeNode.instanceCount != 0) {
            skipChecks = !skipLocal;
        }
    }

    @Override
    protected boolean parseNext() throws IOException {
        // Read the next data line.
        String line = primary.readDataLine();
        if (line == null)
            return false;
        String[] parts = ZoomUtils.splitNonBlank(line);
        int srcix = 0;
        int dstix =0;

        rows:
        while (srcix < parts.length) {
            // Each base takes the next four non-blank values.
            for (int nn = 0; nn < 4; nn++) {
                while (srcix < parts.length && !ZoomUtils.isNotBlank(parts[srcix]))
                    srcix++;
                // A trailing group of fewer than four values is dropped, since dstix has not yet
                // advanced for it.
                if (srcix >= parts.length)
                    break rows;
                // The cast keeps only the low eight bits, so 200 is stored as -56 and then ranks
                // below 0.
                rawBytes[dstix * 4 + nn] = (byte) Integer.parseInt(parts[srcix++]);
            }

            int max = rawBytes[dstix * 4 + 0];
            int ch = 'A';

            // Strict less-than keeps the earlier symbol on ties; e.g. values 3, 7, 7, 1 give C
            // with quality 7.
            if (max < rawBytes[dstix * 4 + 1]) {
                max = rawBytes[dstix * 4 + 1];
                ch = 'C';
            }

            if (max < rawBytes[dstix * 4 + 2]) {
                max = rawBytes[dstix * 4 + 2];
                ch = 'G';
            }

            if (max < rawBytes[dstix * 4 + 3]) {
                max = rawBytes[dstix * 4 + 3];
                ch = 'T';
            }

            // A very low best value marks the base as unknown.
            if (max <= -5) {
                // e.g. values -5, -6, -9, -7 give N, yet the quality still records -5.
                ch = 'N';
            }

            symbols[dstix] = (byte) ch;
            qualities[dstix] = (byte) max;
            if (++dstix >= 254)
                break;
        }

        sequence = Arrays.copyOf(symbols, dstix);
        quality = Arrays.copyOf(qualities, dstix);
        extra = Arrays.copyOf(rawBytes, dstix * 4);
        return true;
    }
}
