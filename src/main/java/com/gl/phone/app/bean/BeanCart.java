package com.gl.phone.app.bean;

/**
 * Answer of adding, changing or deleting a cart line.
 */
public class BeanCart {
    private int status;
    private String message;

    public int getStatus() { return status; }

    public String getMessage() { return message; }
}
