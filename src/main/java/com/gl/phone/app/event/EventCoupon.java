package com.gl.phone.app.event;

/**
 * Event carrying an order id and product ids, both as strings.
 */
public class EventCoupon {
    public String orderId;
    public String productIds;

    public EventCoupon(String orderId, String productIds) {
        this.orderId = orderId;
        this.productIds = productIds;
    }
}
