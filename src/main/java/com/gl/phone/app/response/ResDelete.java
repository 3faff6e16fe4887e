package com.gl.phone.app.response;

/**
 * Answer of deleting uploaded files.
 */
public class ResDelete {
    private int status;

    public int getStatus() { return status; }
}
