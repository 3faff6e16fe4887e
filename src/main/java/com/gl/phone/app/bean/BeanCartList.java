/*
 * Holds the answer's status, message and cart lines as OrderCartDTO objects, read through getters
 * alone.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * The cart lines of the user.
 */
public class BeanCartList {
    private int status;
    private String message;
    private List<OrderCartDTO> data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public List<OrderCartDTO> getData() { return data; }
}
