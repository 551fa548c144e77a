package com.ixtenor.zoom.a.i.project;

/** The hits a result file holds: of reads with one best place (UNIQUE), or all hits (ALL). */
public enum Mode {
    UNIQUE, ALL;

    // prefix of the result files of a mode (at least three characters, for File.createTempFile)
    public static String getPrefix(Mode m) {
        switch (ModeIndex.modeOrdinals[m.ordinal()]) {
            case 1:
                return "unique";
            default:
                return "all";
        }
    }
}
