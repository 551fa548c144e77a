package com.ixtenor.zoom.core.runtime;

/**
 * Flags of the running client; mode stays 0 unless something sets it.
 */
public class RuntimeFlags {
    public static int mode;
}
