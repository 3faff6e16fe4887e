package com.gl.phone.app.event;

/**
 * Event carrying an order id and a coupon id, both as strings.
 */
public class EventCoupon {
    public String orderId;
    public String couponId;

    public EventCoupon(String orderId, String couponId) {
        this.orderId = orderId;
        this.couponId = couponId;
    }
}
