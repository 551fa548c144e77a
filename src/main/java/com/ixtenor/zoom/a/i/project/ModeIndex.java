package com.ixtenor.zoom.a.i.project;

// Switch table mapping Mode constants to case numbers.
class ModeIndex {

    static final int[] modeOrdinals = new int[Mode.values().length];

    static {
        try {
            modeOrdinals[Mode.UNIQUE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeOrdinals[Mode.ALL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }

}
