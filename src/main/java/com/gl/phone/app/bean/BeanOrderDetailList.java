/*
 * Holds the order list answer in nested levels. Data holds a page of Content batches, and each
 * batch has an order date, coupons and OrderDetail entries. Each OrderDetail pairs one OrderDTO
 * header with its OrderDetailEntity lines, and each line may list OrderDetailDTO items by product
 * name. Reaching a line means walking data, content, orderDetailList and orderDetailEntities in
 * that order. None of these lists has an initializer, so each can be null. All members are
 * get-only.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * A page of orders, each batch with its orders and their lines. Amounts are in hundredths of a yuan,
 * dates in epoch milliseconds.
 */
public class BeanOrderDetailList {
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
            private String batchNo;
            /**
             * Batch-level date, separate from each OrderDTO's own orderDate.
             */
            private long orderDate;
            private List<OrderDetail> orderDetailList;
            /**
             * Coupons applied to the batch as a whole rather than to a single order.
             */
            private List<Coupon> couponList;

            public String getBatchNo() { return batchNo; }

            public long getOrderDate() { return orderDate; }

            public List<OrderDetail> getOrderDetailList() { return orderDetailList; }

            public List<Coupon> getCouponList() { return couponList; }

            public static class Coupon {
                private String id;
                /**
                 * String amount in hundredths of a yuan, e.g. "1000" is 10.00 yuan; parse it
                 * before summing.
                 */
                private String denomination;

                public String getId() { return id; }

                public String getDenomination() { return denomination; }
            }

            public static class OrderDetail {
                private OrderDTO orderDTO;
                private List<OrderDetailEntity> orderDetailEntities;

                public OrderDTO getOrderDTO() { return orderDTO; }

                public List<OrderDetailEntity> getOrderDetailEntities() { return orderDetailEntities; }

                /**
                 * orderState 0..6; in state 3 flag1 is 0 paid, 1 refund requested, 2 refunded.
                 */
                public static class OrderDTO {
                    private String id;
                    private String orderNo;
                    private String name;
                    private String merchantId;
                    /**
                     * Primitive ints, so a missing orderState or flag1 reads as 0, which is itself
                     * a state in the 0..6 range. flag1 only carries meaning together with
                     * orderState 3.
                     */
                    private int orderState;
                    private int flag1;
                    private long orderDate;
                    /**
                     * long amounts in hundredths of a yuan: 12900 shows as 129.00 yuan.
                     */
                    private long orderRealAmount;
                    private long productTotalAmount;
                    private long expressFee;
                    private String recieverName;
                    private String recieverPhone;
                    private String recieverAddress;
                    private String receiverAddressDetail;
                    private String userRemark;
                    private String cancelReason;

                    public String getId() { return id; }

                    public String getOrderNo() { return orderNo; }

                    public String getName() { return name; }

                    public String getMerchantId() { return merchantId; }

                    public int getOrderState() { return orderState; }

                    public int getFlag1() { return flag1; }

                    public long getOrderDate() { return orderDate; }

                    public long getOrderRealAmount() { return orderRealAmount; }

                    public long getProductTotalAmount() { return productTotalAmount; }

                    public long getExpressFee() { return expressFee; }

                    public String getRecieverName() { return recieverName; }

                    public String getRecieverPhone() { return recieverPhone; }

                    public String getRecieverAddress() { return recieverAddress; }

                    public String getReceiverAddressDetail() { return receiverAddressDetail; }

                    public String getUserRemark() { return userRemark; }

                    public String getCancelReason() { return cancelReason; }
                }

                /**
                 * One order line; flag4 drives the return button and evaluateFlag the evaluate button.
                 */
                public static class OrderDetailEntity {
                    private String id;
                    private String productId;
                    private String productName;
                    private String imgUrl;
                    /**
                     * Boxed Long, null when the data lacks a price, so unboxing needs a null
                     * check; 5999 is 59.99 yuan.
                     */
                    private Long paymentPrice;
                    /**
                     * The quantity is held as a String, so it must be parsed, e.g.
                     * Integer.parseInt("2"), before arithmetic.
                     */
                    private String num;
                    /**
                     * flag4 and evaluateFlag default to 0 when absent, so an incomplete record
                     * shows the buttons' 0 state.
                     */
                    private int flag4;
                    private int evaluateFlag;
                    /**
                     * The chosen spec option values of the line, one string each.
                     */
                    private List<String> specOption;
                    /**
                     * Nested items under one line, each carrying only a product name.
                     */
                    private List<OrderDetailDTO> orderDetailDTOS;

                    public String getId() { return id; }

                    public String getProductId() { return productId; }

                    public String getProductName() { return productName; }

                    public String getImgUrl() { return imgUrl; }

                    public Long getPaymentPrice() { return paymentPrice; }

                    public String getNum() { return num; }

                    public int getFlag4() { return flag4; }

                    public int getEvaluateFlag() { return evaluateFlag; }

                    public List<String> getSpecOption() { return specOption; }

                    public List<OrderDetailDTO> getOrderDetailDTOS() { return orderDetailDTOS; }

                    public static class OrderDetailDTO {
                        private String productName;

                        public String getProductName() { return productName; }
                    }
                }
            }
        }
    }
}
