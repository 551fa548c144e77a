package com.ixtenor.zoom.metadata;

import java.io.IOException;

/**
 * SymbolParser parses four-line records: name, sequence, separator and quality values.
 */
public class SymbolParser extends RecordParser {

    private int offset = 33;
    private boolean colorSpace;

    @Override
    protected void initParser() {
        format = colorSpace ? 2 : 0;
        format |= 0xc;
        name = null;
        extra = null;
        quality = null;
        sequence = null;
    }

    @Override
    protected boolean parseNext() throws IOException {
        boolean skipLocal = skipChecks;

        // The first line holds the record name.
        String line = primary.readDataLine();
        if (line == null)
            return false;
        name = line.substring(1);

        // The second line is the sequence.
        line = primary.readDataLine();
        if (line == null)
            return false;
        if (line.length() > 254)
            line = line.substring(0, 254);
        sequence = line.getBytes();

        // The third line is the '+' separator.
        line = primary.readDataLine();
        if (line == null)
            return false;
        assert line.startsWith("+");

        // The fourth line holds the quality values.
        line = primary.readLine();
        if (line == null)
            return false;
        if (line.length() > 254)
            line = line.substring(0, 254);
        quality = line.getBytes();
        for (int ii = 0; ii < quality.length; ii++) {
            quality[ii] = (byte) (quality[ii] - offset);
            if (skipLocal) break;
        }
        return true;
    }

    public void setColorSpace(boolean flag) {
        colorSpace = flag;
    }
}
