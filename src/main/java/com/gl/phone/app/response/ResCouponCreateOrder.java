/*
 * Maps the answer that lists the coupons a new order can use: a top-level status and message, then
 * one Data per coupon with its amounts, scope and validity window. Data has its own status field,
 * so getStatus on the outer class and on Data read different values.
 */
package com.gl.phone.app.response;

import java.util.List;

/**
 * The user's coupons that the products of a new order can use. availableTypes: 0 whole store, 1 one
 * category, 2 one product. Amounts are in hundredths of a yuan, times in epoch milliseconds.
 */
public class ResCouponCreateOrder {
    private int status;
    private String message;
    private List<Data> data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public List<Data> getData() { return data; }

    public static class Data {
        private String id;
        private String couponName;
        /**
         * Both amounts arrive as text in hundredths of a yuan and must be parsed before comparing,
         * e.g. a threshold of "10000" means 100 yuan.
         */
        private String denomination;
        private String threshold;
        /**
         * Boxed, unlike the other ints, so a missing scope is null and unboxing it throws
         * NullPointerException.
         */
        private Integer availableTypes;
        private String productCategoryId;
        private String productCategoryName;
        private String skuId;
        private String productName;
        /**
         * Primitive, so an absent time reads as 0, the epoch itself, not as missing.
         */
        private long startTime;
        private long endTime;
        private int status;
        private int useStatus;

        public String getId() { return id; }

        public String getCouponName() { return couponName; }

        public String getDenomination() { return denomination; }

        public String getThreshold() { return threshold; }

        public Integer getAvailableTypes() { return availableTypes; }

        public String getProductCategoryId() { return productCategoryId; }

        public String getProductCategoryName() { return productCategoryName; }

        public String getSkuId() { return skuId; }

        public String getProductName() { return productName; }

        public long getStartTime() { return startTime; }

        public long getEndTime() { return endTime; }

        public int getStatus() { return status; }

        public int getUseStatus() { return useStatus; }
    }
}
