package com.my.base.event;

/**
 * A product chosen in a web page, posted on EventBus; a productType of "0" marks an item that is not a
 * product.
 */
public class EventProduct {
    private String productId;
    private String productType;

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }
}
