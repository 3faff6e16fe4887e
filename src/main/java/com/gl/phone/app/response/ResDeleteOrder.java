package com.gl.phone.app.response;

/**
 * Answer of deleting an order; an empty one is also posted on EventBus to reload the order list.
 */
public class ResDeleteOrder {
    private int status;
    private String message;

    public int getStatus() { return status; }

    public String getMessage() { return message; }
}
