package com.gl.phone.app.bean;

/**
 * Answer of sending an SMS code.
 */
public class BeanSecurityCode {
    private int status;
    private String message;
    private String data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public String getData() { return data; }
}
