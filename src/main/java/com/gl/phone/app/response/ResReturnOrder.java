/*
 * Maps one page of after-sale orders: status and message, a content list with one entry per
 * after-sale order, and under each entry one CustomerDetails per product with its name, picture,
 * amount, quantity and attribute names.
 */
package com.gl.phone.app.response;

import java.util.List;

/**
 * A page of after-sale orders. Amounts are in hundredths of a yuan, dates in epoch milliseconds.
 */
public class ResReturnOrder {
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
            private String orderAfterSaleId;
            private String state;
            /**
             * Primitive, so an absent date reads as 0, the epoch start, rather than null.
             */
            private long orderDate;
            private List<CustomerDetails> customerDetails;

            public String getOrderAfterSaleId() { return orderAfterSaleId; }

            public String getState() { return state; }

            public long getOrderDate() { return orderDate; }

            public List<CustomerDetails> getCustomerDetails() { return customerDetails; }

            public static class CustomerDetails {
                private String productName;
                private String imgUrl;
                /**
                 * Boxed and null when unset; e.g. 4500 is 45.00 yuan.
                 */
                private Long detailRealAmount;
                /**
                 * The quantity is text, not a number, so parse it before any arithmetic.
                 */
                private String num;
                private List<String> attributeName;

                public String getProductName() { return productName; }

                public String getImgUrl() { return imgUrl; }

                public Long getDetailRealAmount() { return detailRealAmount; }

                public String getNum() { return num; }

                public List<String> getAttributeName() { return attributeName; }
            }
        }
    }
}
