package com.ixtenor.zoom.metadata;

/**
 * BaseParser is the base class for the record sources in this package.
 */
public abstract class BaseParser  implements MetadataSource {
    public static boolean skipChecks;
}
