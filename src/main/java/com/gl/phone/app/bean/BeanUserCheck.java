package com.gl.phone.app.bean;

/**
 * Answer of checking whether a phone number is registered.
 */
public class BeanUserCheck {
    private int status;
    private String message;
    private String data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public String getData() { return data; }
}
