package com.my.pay.event;

/**
 * The outcome of a payment, posted on EventBus: "0" or "1" when paid, "100" when the pay dialog was closed,
 * another value when the payment did not go through.
 */
public class EventPayPlugin {

    public String status;

    public EventPayPlugin(String status) {
        this.status = status;
    }
}
