/*
 * Maps one after-sale order: status and message, then its number, merchant, date, two state codes,
 * quantity, reason with its pictures, tracking code and one CustomerDetails per product. The same
 * class also parses the answer of saving a tracking number.
 */
package com.gl.phone.app.response;

import java.util.List;

/**
 * One after-sale order, or the answer of saving its tracking number. Amounts are in hundredths of a yuan,
 * dates in epoch milliseconds.
 */
public class ResReturnOrderDetail {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private String afterSaleNo;
        private String merchantId;
        private long orderDate;
        /**
         * Two separate int state codes; each reads 0 when absent, which cannot be told apart from
         * a real 0.
         */
        private int useState;
        private int handleState;
        /**
         * The quantity is text, like CustomerDetails.num below, so parse it before any arithmetic.
         */
        private String num;
        private String afterSaleReason;
        private List<String> afterSaleReasonImg;
        private String expressCode;
        private List<CustomerDetails> customerDetails;

        public String getAfterSaleNo() { return afterSaleNo; }

        public String getMerchantId() { return merchantId; }

        public long getOrderDate() { return orderDate; }

        public int getUseState() { return useState; }

        public int getHandleState() { return handleState; }

        public String getNum() { return num; }

        public String getAfterSaleReason() { return afterSaleReason; }

        public List<String> getAfterSaleReasonImg() { return afterSaleReasonImg; }

        public String getExpressCode() { return expressCode; }

        public List<CustomerDetails> getCustomerDetails() { return customerDetails; }

        /**
         * Same fields as ResReturnOrder's CustomerDetails, but a separate class, so code written
         * for one does not accept the other.
         */
        public static class CustomerDetails {
            private String productName;
            private String imgUrl;
            /**
             * Boxed and null when unset; e.g. 199 is 1.99 yuan.
             */
            private Long detailRealAmount;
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
