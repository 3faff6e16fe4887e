package com.gl.phone.app.response;

/**
 * Answer of an upload (data is the file's URL) or of a token refresh (data is the new token).
 */
public class ResUpload {
    private int status;
    private String message;
    private String data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public String getData() { return data; }
}
