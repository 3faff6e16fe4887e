/*
 * Event carrying one product id string, set once by the constructor.
 */
package com.gl.phone.app.event;

public class EventIndexFragment {
    public String productId;

    public EventIndexFragment(String productId) {
        this.productId = productId;
    }
}
