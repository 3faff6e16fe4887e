/*
 * Wraps a status code, a message and the address list, all read through getters alone.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * The user's addresses.
 */
public class BeanAddressList {
    private int status;
    private String message;
    private List<UserAddressDTO> data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public List<UserAddressDTO> getData() { return data; }
}
