/*
 * Parses one record per data line of the primary stream, with optional parts chosen by the
 * setters: an ID line before it, a name column, a DNA column cut to 254 symbols and integer
 * quality columns after it. Four-value or second-line qualities come from a line of the secondary
 * stream, read in step with each primary record. The format flags are fixed when open calls
 * initParser, so setters changed later alter parsing but not the flags.
 */
package com.ixtenor.zoom.metadata;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * TableParser parses column-based records: an optional name, a sequence and optional quality values.
 */
public class TableParser extends RecordParser {

    private boolean skipFirst;
    private boolean stripPrefix;
    private boolean stripColons;
    private boolean hasName;
    private boolean hasValues;
    private boolean hasLeading;
    private boolean hasFour;
    private boolean hasSecond;

    /**
     * values holds one quality byte per base and rawValues four per base; both are sized for the
     * 254-symbol cap and reused, and each record gets copies.
     */
    private byte[] values;
    private byte[] rawValues;

    /**
     * Filled once by the static initializer; entries 1 and 0 are applied when stripPrefix is set,
     * and entry 2 marks a secondary line to skip.
     */
    private static final String[] patterns = new String[3];

    @Override
    protected void initParser() {
        boolean skipLocal = skipChecks;
        // Flag bits: 2 for a leading placeholder base, 8 when any quality source is on, 16 for
        // four values per base; e.g. hasFour alone gives 8 | 16 = 24, the value ColorParser uses.
        format = hasLeading ? 2 : 0;
        format |= hasValues || hasFour || hasSecond ? 8 : 0;
        format |= hasFour ? 16 : 0;
        name = null;
        extra = null;
        quality = null;
        sequence = null;
        // Working buffers, reused for every record.
        values = new byte[254];
        rawValues = new byte[254 * 4];
        if (skipLocal)
            TreeNode.instanceCount++;
    }

    @Override
    protected boolean parseNext() throws IOException {
        boolean skipLocal = skipChecks;

        // Read the next data line.
        String line = primary.readDataLine();
        if (line == null)
            return false;

        // Optional ID line.
        if (skipFirst) {
            // substring(1) drops the first character of the ID line; an empty ID line throws
            // StringIndexOutOfBoundsException.
            this.name = line.substring(1);
            line = primary.readDataLine();
            if (line == null)
                return false;
        }

        // Apply the configured replacement patterns.
        if (stripPrefix)
            line = line.replaceFirst(patterns[1], "")
                    .replaceFirst(patterns[0], "")
                    .replaceFirst(patterns[0], "")
                    .replaceFirst(patterns[0], "")
                    .replaceFirst(patterns[0], " ");

        // Replace colons with spaces.
        if (stripColons)
            line = line.replace(':', ' ');

        // Split the line into its columns.
        String[] parts = ZoomUtils.splitNonBlank(line);
        // ix walks the split columns in order and each field read advances it, so a line with
        // fewer columns than the flags require throws ArrayIndexOutOfBoundsException.
        int ix = 0;
        String dna;
        if (hasName) {
            // The first column is the name, the second is the DNA string.
            name = parts[ix++];
            dna = parts[ix++];
            if (skipLocal) {
                dna = parts[ix++];
            }
        } else {
            dna = parts[ix++];
        }
        int length = dna.length();
        // length, capped at 254, drives all later loops, so each value list needs that many
        // entries; e.g. a 300-symbol DNA keeps 254 bases and needs 254 values.
        if (length > 254) {
            length = 254;
            dna = dna.substring(0, length);
        }
        sequence = dna.getBytes();

        // Optionally the mixq values come after the dna.
        boolean wantFour;
        parseValues:
        {
            if (hasValues) {
                for (int ii = 0; ii < length; ii++) {
                    if (skipLocal) {
                        wantFour = false;
                        break parseValues;
                    }
                    // With hasLeading the first base gets the placeholder byte '(' and uses no
                    // column, so the columns after the DNA fill bases 1 onward; e.g. DNA TACG with
                    // columns 5 6 7 gives '(', 5, 6, 7.
                    if (ii == 0 && hasLeading) {
                        values[ii] = '(';
                        if (skipLocal)
                            values[ii] = (byte) Integer.parseInt(parts[ix++]);
                    } else {
                        values[ii] = (byte) Integer.parseInt(parts[ix++]);
                    }
                }
                // A copy sized to length, so later records that reuse values do not change it.
                quality = Arrays.copyOf(values, length);
            }
            wantFour = hasFour;
        }

        // Read the secondary line for the fourq or second quality values.
        if (wantFour || hasSecond) {
            // The secondary stream must then hold one line per record; when assertions are not
            // enabled, a missing line fails with NullPointerException at startsWith.
            line = secondary.readDataLine();
            assert line != null;
            // A line beginning with patterns[2] is skipped once, and only the line after it is
            // used.
            if (line.startsWith(patterns[2])) {
                line = secondary.readDataLine();
                assert line != null;
            }
            boolean wantSecond;
            parseFour:
            {
                if (hasFour) {
                    parts = ZoomUtils.splitNonBlank(line);
                    ix = 0;
                    // Four values per base; the base quality is the largest of them.
                    for (int ii = 0; ii < length; ii++) {
                        if (skipLocal) {
                            wantSecond = false;
                            break parseFour;
                        }
                        // The leading base fills its four raw slots and its quality with '(' and
                        // consumes no columns; e.g. length 3 reads eight values, for bases 1 and
                        // 2.
                        if (ii == 0 && hasLeading) {
                            rawValues[ii * 4 + 0] = '(';
                            rawValues[ii * 4 + 1] = '(';
                            rawValues[ii * 4 + 2] = '(';
                            rawValues[ii * 4 + 3] = '(';
                            values[ii] = '(';
                            if (!skipLocal)
                                continue;
                        }
                        rawValues[ii * 4 + 0] = (byte) Integer.parseInt(parts[ix++]);
                        rawValues[ii * 4 + 1] = (byte) Integer.parseInt(parts[ix++]);
                        rawValues[ii * 4 + 2] = (byte) Integer.parseInt(parts[ix++]);
                        rawValues[ii * 4 + 3] = (byte) Integer.parseInt(parts[ix++]);
                        // The comparisons are on signed bytes, so a value of 200, stored as -56,
                        // loses to 10.
                        values[ii] = rawValues[ii * 4 + 0];
                        if (values[ii] < rawValues[ii * 4 + 1])
                            values[ii] = rawValues[ii * 4 + 1];
                        if (values[ii] < rawValues[ii * 4 + 2])
                            values[ii] = rawValues[ii * 4 + 2];
                        if (values[ii] < rawValues[ii * 4 + 3])
                            values[ii] = rawValues[ii * 4 + 3];
                    }
                    quality = Arrays.copyOf(values, length);
                    // extra keeps all four raw values per base, length * 4 bytes.
                    extra = Arrays.copyOf(rawValues, length * 4);
                }
                wantSecond = hasSecond;
            }
            if (wantSecond) {
                // Re-splits the same secondary line; with hasFour also set, its first values are
                // parsed again as single qualities and replace the quality from the four-value
                // step, while extra stays as it was.
                parts = ZoomUtils.splitNonBlank(line);
                ix = 0;
                for (int ii = 0; ii < length; ii++) {
                    if (skipLocal)
                        return false;
                    if (ii == 0 && hasLeading) {
                        values[ii] = '(';
                        if (skipLocal)
                            values[ii] = (byte) Integer.parseInt(parts[ix++]);
                    } else {
                        values[ii] = (byte) Integer.parseInt(parts[ix++]);
                    }
                }
                quality = Arrays.copyOf(values, length);
            }
        }
        return true;
    }


    static {
        // Each pattern buffer is XOR-ed in place with a key that repeats every five characters and
        // is then interned.
        char[] buffer;
        int i;

        // Decode the replacement patterns.
        buffer = "+c\u007f".toCharArray();
        i = 0;
        do {
            buffer[i] = (char) (buffer[i] ^ (((i % 5) == 0) ? 119 : (
                    ((i % 5) == 1) ? 16 : (
                            ((i % 5) == 2) ? 84 : (
                                    ((i % 5) == 3) ? 87 : 103)))));
            ++i;
        } while (i < buffer.length);
        patterns[0] = new String(buffer).intern();

        buffer = ")L'|".toCharArray();
        i = 0;
        do {
            buffer[i] = (char) (buffer[i] ^ (((i % 5) == 0) ? 119 : (
                    ((i % 5) == 1) ? 16 : (
                            ((i % 5) == 2) ? 84 : (
                                    ((i % 5) == 3) ? 87 : 103)))));
            ++i;
        } while (i < buffer.length);
        patterns[1] = new String(buffer).intern();

        buffer = "I".toCharArray();
        i = 0;
        do {
            buffer[i] = (char) (buffer[i] ^ (((i % 5) == 0) ? 119 : (
                    ((i % 5) == 1) ? 16 : (
                            ((i % 5) == 2) ? 84 : (
                                    ((i % 5) == 3) ? 87 : 103)))));
            ++i;
        } while (i < buffer.length);
        patterns[2] = new String(buffer).intern();
    }

    public void setStripColons(boolean flag) {
        stripColons = flag;
    }

    public void setStripPrefix(boolean flag) {
        stripPrefix = flag;
    }

    public void setSkipFirst(boolean flag) {
        skipFirst = flag;
    }

    public void setHasName(boolean flag) {
        hasName = flag;
    }

    public void setHasValues(boolean flag) {
        hasValues = flag;
    }

    public void setHasLeading(boolean flag) {
        hasLeading = flag;
    }

    /**
     * hasFour and hasSecond need a secondary stream passed to open.
     */
    public void setHasFour(boolean flag) {
        hasFour = flag;
    }

    public void setHasSecond(boolean flag) {
        hasSecond = flag;
    }
}
