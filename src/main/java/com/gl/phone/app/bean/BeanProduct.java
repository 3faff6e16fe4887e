/*
 * Holds one page of product cards: status and message, then Data, whose content list has one
 * Content per product. Each Content has ids, name, image URL, price, original price and spec
 * names. Members are read-only.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * A page of the product list; prices are in hundredths of a yuan, originalPrice may be null.
 */
public class BeanProduct {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private List<Content> content;

        public List<Content> getContent() { return content; }

        public static class Content {
            private String productId;
            private String skuId;
            private String productName;
            private String resourceUrl;
            /**
             * price is a primitive double, so it reads 0.0 when missing, while originalPrice is a
             * boxed Long and reads null; 129900.0 is 1299.00 yuan.
             */
            private double price;
            private Long originalPrice;
            private List<String> specListNames;

            public String getProductId() { return productId; }

            public String getSkuId() { return skuId; }

            public String getProductName() { return productName; }

            public String getResourceUrl() { return resourceUrl; }

            public double getPrice() { return price; }

            public Long getOriginalPrice() { return originalPrice; }

            public List<String> getSpecListNames() { return specListNames; }
        }
    }
}
