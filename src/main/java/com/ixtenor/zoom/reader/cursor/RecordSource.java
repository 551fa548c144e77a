/*
 * Pulls Delta values one at a time from a Scan, which getSource returns.
 */
package com.ixtenor.zoom.reader.cursor;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.loader.Scan;

import java.io.IOException;

public interface RecordSource {

    Delta next() throws IOException;

    Scan getSource();
}
