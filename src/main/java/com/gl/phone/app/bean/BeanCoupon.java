/*
 * Holds one coupon page: status and message wrap Data, whose content list holds the coupons. Each
 * Content has setters as well as getters, so a coupon can be changed in place, for instance its
 * status set to 1 to show it as claimed.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * A page of coupons. Amounts are in hundredths of a yuan, times are epoch milliseconds, a coupon status
 * of 0 means it can still be claimed and 1 that it is claimed.
 */
public class BeanCoupon {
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
            private String id;
            private String couponName;
            /**
             * int amounts in hundredths of a yuan: a denomination of 500 is 5.00 yuan, and
             * threshold uses the same unit.
             */
            private int denomination;
            private int threshold;
            /**
             * Epoch milliseconds need long, since they exceed the int range.
             */
            private long startTime;
            private long endTime;
            /**
             * status holds the claim state; useStatus is a separate field. Both read 0 when
             * absent, which as a status means claimable.
             */
            private int status;
            private int useStatus;

            public String getId() { return id; }

            public void setId(String id) { this.id = id; }

            public String getCouponName() { return couponName; }

            public void setCouponName(String couponName) { this.couponName = couponName; }

            public int getDenomination() { return denomination; }

            public void setDenomination(int denomination) { this.denomination = denomination; }

            public int getThreshold() { return threshold; }

            public void setThreshold(int threshold) { this.threshold = threshold; }

            public long getStartTime() { return startTime; }

            public void setStartTime(long startTime) { this.startTime = startTime; }

            public long getEndTime() { return endTime; }

            public void setEndTime(long endTime) { this.endTime = endTime; }

            public int getStatus() { return status; }

            public void setStatus(int status) { this.status = status; }

            public void setUseStatus(int useStatus) { this.useStatus = useStatus; }
        }
    }
}
