/*
 * Request body tying one address id to a list of per-merchant OrderCreateBeforeDTO parts; it is
 * filled only through setters.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * Request body of creating an order.
 */
public class OrderCreateDTO {
    private String addressId;
    private List<OrderCreateBeforeDTO> orderCreateBeforeList;

    public void setAddressId(String addressId) { this.addressId = addressId; }

    public void setOrderCreateBeforeList(List<OrderCreateBeforeDTO> orderCreateBeforeList) { this.orderCreateBeforeList = orderCreateBeforeList; }
}
