/*
 * Marker interface with no methods, implemented by BaseReader.
 */
package com.ixtenor.zoom.export.reader;

public interface ReaderContract
{
}
