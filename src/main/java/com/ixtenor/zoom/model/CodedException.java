/*
 * Checked exception carrying an integer code and an optional message.
 */
package com.ixtenor.zoom.model;

public class CodedException extends Exception {

    private int code;

    private String message;

    public CodedException() {
        this(806354944, null);
    }

    public CodedException(int code) {
        this(code, null);
    }

    /**
     * Exception's own message is never set, so getMessage returns null; toString shows a non-blank
     * message or else ResponseCodes' description of the code.
     */
    public CodedException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        if (ZoomUtils.isNotBlank(message))
            return message;
        return ResponseCodes.describe(code);
    }

    public int getCode() {
        return code;
    }
}
