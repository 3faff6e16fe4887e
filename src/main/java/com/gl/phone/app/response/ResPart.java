/*
 * Maps one page of a category's parts: status and message, then a content list with one entry per
 * part holding its id, name, picture URL and price.
 */
package com.gl.phone.app.response;

import java.util.List;

/**
 * A page of the parts of a category; price is in hundredths of a yuan.
 */
public class ResPart {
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
            private String productName;
            private String resourceUrl;
            /**
             * Boxed and null when unset; e.g. 12990 is 129.90 yuan.
             */
            private Long price;

            public String getProductId() { return productId; }

            public String getProductName() { return productName; }

            public String getResourceUrl() { return resourceUrl; }

            public Long getPrice() { return price; }
        }
    }
}
