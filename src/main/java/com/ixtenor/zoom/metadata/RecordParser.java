/*
 * Base for line-based parsers: open wraps the streams in CommentSkippingReader objects and then
 * runs initParser. Each nextRecord lets parseNext fill the protected fields and then copies them
 * into a new SequenceRecord. parseNext returning false ends the input, and open must come before
 * the first nextRecord.
 */
package com.ixtenor.zoom.metadata;

import com.ixtenor.zoom.reader.io.CommentSkippingReader;
import com.ixtenor.zoom.reader.sample.SequenceRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * RecordParser is the base class for parsers that read one record at a time
 * from a primary and an optional secondary stream.
 */
public abstract class RecordParser extends BaseParser {
    protected CommentSkippingReader primary;
    protected CommentSkippingReader secondary;
    protected String name;
    protected int format;
    protected byte[] sequence;
    protected byte[] quality;
    protected byte[] extra;

    public void open(InputStream stream) {
        open(stream, null);
    }

    public void open(InputStream primaryIn, InputStream secondaryIn) {
        primary = new CommentSkippingReader(primaryIn);
        secondary = secondaryIn == null ? null : new CommentSkippingReader(secondaryIn);
        initParser();
    }

    protected abstract void initParser();

    @Override
    public SequenceRecord nextRecord() {
        try {
            if (!parseNext())
                return null;
            // Fields that parseNext leaves alone keep their value from initParser or the previous
            // record.
            SequenceRecord result = new SequenceRecord();
            result.setFlags(format);
            result.setComment(name);
            result.setBases(sequence);
            result.setMask(quality);
            result.setExtra(extra);
            return result;
        } catch (IOException e) {
            // Rethrown unchecked because nextRecord declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }

    protected abstract boolean parseNext() throws IOException;

    public boolean sameFormat(RecordParser other) {
        // Compares only the format flags, which initParser sets.
        return format == other.format;
    }
}
