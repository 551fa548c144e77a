package com.ixtenor.zoom.metadata;

import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.sample.HexCodec;

import java.io.IOException;

public class CsvRecordParser extends RecordParser {

    @Override
    protected void initParser() {
    }

    @Override
    protected boolean parseNext() throws IOException {
        // Read the next data line.
        String line = primary.readDataLine();
        if (line == null)
            return false;
        String[] parts = line.split(",");
        if (parts.length < 5)
            return false;

        // Source row and column.
        int row = Integer.parseInt(parts[0]);
        int column = Integer.parseInt(parts[1]);

        // Format flags.
        format = Integer.parseInt(parts[2]);
        name = ZoomUtils.isBlank(parts[3]) ? null : parts[3];

        // The DNA symbols.
        sequence = parts[4].getBytes();

        // There may be a quality mask field.
        quality = parts.length >= 6 && !ZoomUtils.isBlank(parts[5]) ? HexCodec.decode(parts[5]) : null;

        // There may be an extra data field.
        extra = parts.length >= 7 && !ZoomUtils.isBlank(parts[6]) ? HexCodec.decode(parts[6]) : null;

        return true;
    }
}
