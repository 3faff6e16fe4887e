package com.gl.phone.app.response;

/**
 * Answer of posting a comment.
 */
public class ResUploadEvaluate {
    private int status;
    private String message;

    public int getStatus() { return status; }

    public String getMessage() { return message; }
}
