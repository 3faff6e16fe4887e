package com.my.pay;

import java.io.Serializable;

/**
 * The answer of placing an order for payment, handed on to the pay activity in an Intent.
 */
public class BeanPay implements Serializable {
    private int status;
    private String message;

    public int getStatus() { return status; }

    public String getMessage() { return message; }
}
