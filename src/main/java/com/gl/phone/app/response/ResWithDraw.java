/*
 * Holds only the status and message of a withdrawal answer, with no data.
 */
package com.gl.phone.app.response;

/**
 * Answer of a withdrawal.
 */
public class ResWithDraw {
    private int status;
    private String message;

    public int getStatus() { return status; }

    public String getMessage() { return message; }
}
