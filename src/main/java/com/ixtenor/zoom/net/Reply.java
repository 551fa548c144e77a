/*
 * Holds one reply's numeric code and message; a new Reply starts as NO_REPLY with a null message,
 * which is what Connection.receive returns when it can't parse the input.
 */
package com.ixtenor.zoom.net;

import com.ixtenor.zoom.model.ResponseCodes;
import com.ixtenor.zoom.model.ZoomUtils;

public class Reply {

    private int code;
    private String message;

    public Reply() {
        this(ResponseCodes.NO_REPLY, null);
    }

    public Reply(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Shows the code's description and appends the message in brackets only when it isn't
        // blank.
        return ResponseCodes.describe(code)
                + (ZoomUtils.isBlank(message) ? "" : "[" + message + "]");
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
