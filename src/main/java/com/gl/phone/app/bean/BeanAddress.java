package com.gl.phone.app.bean;

/**
 * Answer of the address calls (default address, save, delete); data holds the address.
 */
public class BeanAddress {
    private int status;
    private String message;
    private UserAddressDTO data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public UserAddressDTO getData() { return data; }
}
