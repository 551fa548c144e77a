/*
 * Maps each protocol and run-state code to a one-token name in an insertion-ordered table, which a
 * static block fills when the class loads. describe looks a code up and falls back to a hex name.
 * codes hands out a read-only view in the order of the puts. isError classifies a code by its high
 * bits alone, whether or not the code is in the table.
 */
package com.ixtenor.zoom.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one table of codes: the 7-hex-digit codes of the server protocol (C = sent by the client,
 * S = sent by the server, one reply per request) and the 8-hex-digit states a run only keeps for
 * itself. Wire codes with a leading 1 and the states 0x3xxxxxxx are errors. The descriptions are
 * single tokens, so that either side can strip them from a line.
 */
public class ResponseCodes {

    /**
     * isError singles this value out, since its high bits alone would not mark it as an error.
     */
    public static final int NO_REPLY = 1;
    public static final int REFUSED = 0x1000003;
    public static final int SESSION_OPEN = 0x100000;
    public static final int SESSION_OPENED = 0x100001;
    public static final int SESSION_RESUME = 0x300000;
    public static final int SESSION_RESUMED = 0x300001;
    public static final int SESSION_UNKNOWN = 0x1300003;
    public static final int UPLOAD = 0x14000;
    public static final int UPLOAD_SEND = 0x14001;
    public static final int UPLOAD_DONE = 0x14002;
    public static final int UPLOAD_PRESENT = 0x14004;
    /**
     * Each failure reply adds 0x1000000 to its request's code and ends in 3, so UPLOAD 0x14000
     * gives UPLOAD_FAILED 0x1014003; INDEX, MAP, STATUS and RESULT follow the same pattern.
     */
    public static final int UPLOAD_FAILED = 0x1014003;
    public static final int INDEX = 0x20000;
    public static final int INDEX_STARTED = 0x20001;
    public static final int INDEX_REFUSED = 0x1020003;
    public static final int MAP = 0x40000;
    public static final int MAP_STARTED = 0x40001;
    public static final int MAP_REFUSED = 0x1040003;
    public static final int STATUS = 0x50000;
    public static final int STATUS_RUNNING = 0x50001;
    public static final int STATUS_DONE = 0x50002;
    public static final int STATUS_FAILED = 0x1050003;
    public static final int RESULT = 0x60000;
    public static final int RESULT_READY = 0x60001;
    public static final int RESULT_SEND = 0x60002;
    public static final int RESULT_MISSING = 0x1060003;

    /**
     * Must stay above the static block: static initializers run in text order, so below it the map
     * would still be null when put is called.
     */
    private static final Map<Integer, String> table = new LinkedHashMap<Integer, String>();

    static {
        // wire codes
        put(NO_REPLY, "NO_REPLY");
        put(REFUSED, "REFUSED");
        put(SESSION_OPEN, "SESSION_OPEN");
        put(SESSION_OPENED, "SESSION_OPENED");
        put(SESSION_RESUME, "SESSION_RESUME");
        put(SESSION_RESUMED, "SESSION_RESUMED");
        put(SESSION_UNKNOWN, "SESSION_UNKNOWN");
        put(UPLOAD, "UPLOAD");
        put(UPLOAD_SEND, "UPLOAD_SEND");
        put(UPLOAD_DONE, "UPLOAD_DONE");
        put(UPLOAD_PRESENT, "UPLOAD_PRESENT");
        put(UPLOAD_FAILED, "UPLOAD_FAILED");
        put(INDEX, "INDEX");
        put(INDEX_STARTED, "INDEX_STARTED");
        put(INDEX_REFUSED, "INDEX_REFUSED");
        put(MAP, "MAP");
        put(MAP_STARTED, "MAP_STARTED");
        put(MAP_REFUSED, "MAP_REFUSED");
        put(STATUS, "STATUS");
        put(STATUS_RUNNING, "STATUS_RUNNING");
        put(STATUS_DONE, "STATUS_DONE");
        put(STATUS_FAILED, "STATUS_FAILED");
        put(RESULT, "RESULT");
        put(RESULT_READY, "RESULT_READY");
        put(RESULT_SEND, "RESULT_SEND");
        put(RESULT_MISSING, "RESULT_MISSING");
        // states of a run
        put(270532609, "NEW");
        put(270532610, "QUEUED");
        put(270532611, "CANNOT_START");
        put(270532612, "DONE");
        put(270532613, "STOPPING");
        put(270532614, "STOPPED");
        put(270532615, "RETRY");
        put(271581185, "CONNECTING");
        put(271581186, "NO_SERVER");
        put(272629761, "UPLOADING_REFERENCES");
        put(272629762, "MAPPING");
        put(272629763, "COLLECTING_HITS");
        put(273678337, "PENDING");
        put(273678338, "RUNNING");
        put(273678340, "FINISHED");
        put(273678344, "HALTED");
        put(273678352, "ERROR");
        put(806354944, "FAILED");
        put(806354946, "INTERNAL_ERROR");
        put(806354947, "IO_ERROR");
    }

    private static void put(int code, String text) {
        table.put(code, text);
    }

    /** @return the description of a code, never null */
    public static String describe(int code) {
        String text = table.get(code);
        // Codes missing from the table get their uppercase hex, so describe(42) returns UNKNOWN_2A
        // and the result is still one token.
        return text != null ? text : "UNKNOWN_" + Integer.toHexString(code).toUpperCase();
    }

    public static Map<Integer, String> codes() {
        // A read-only view over the live table, iterating the wire codes first and then the run
        // states, in the order they were put.
        return Collections.unmodifiableMap(table);
    }

    public static boolean isError(int code) {
        // For a seven-digit wire code, code >>> 24 is its leading hex digit, so REFUSED 0x1000003
        // gives 1 and SESSION_OPENED 0x100001 gives 0. For an eight-digit state, code >>> 28 is
        // the leading digit, which is 3 for FAILED 806354944.
        return code == NO_REPLY || code >>> 24 == 1 || code >>> 28 == 3;
    }
}
