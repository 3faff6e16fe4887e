package com.gl.phone.app.response;

/**
 * Answer of an after-sale request; also posted on EventBus.
 */
public class ResReturnRequest {
    private int status;
    private String message;

    public int getStatus() { return status; }

    public String getMessage() { return message; }
}
