package com.gl.phone.app.bean;

/**
 * A coupon offered when confirming an order, or an empty slot (availableTypes null). availableTypes:
 * 0 whole store, 1 one category, 2 one product. Amounts are in hundredths of a yuan, times are epoch
 * milliseconds.
 */
public class BeanCouponFilter {
    private String id;
    private String couponName;
    /**
     * denomination and threshold are strings here, e.g. "500" for 5.00 yuan. They need parsing
     * before any arithmetic, unlike the int amounts in BeanCoupon.
     */
    private String denomination;
    private String threshold;
    /**
     * Integer rather than int, so it can be null to mark an empty slot. Unboxing a null here into
     * int throws a NullPointerException, so check for null first.
     */
    private Integer availableTypes;
    private String productCategoryId;
    private String productCategoryName;
    private String skuId;
    private String productName;
    /**
     * Epoch milliseconds; both times read 0 when unset.
     */
    private long startTime;
    private long endTime;
    private int status;
    private int useStatus;
    /**
     * Selection state kept on the client. It is false for a new object until setSelected is
     * called, so a freshly parsed list starts with nothing picked.
     */
    private boolean selected;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getCouponName() { return couponName; }

    public void setCouponName(String couponName) { this.couponName = couponName; }

    public String getDenomination() { return denomination; }

    public void setDenomination(String denomination) { this.denomination = denomination; }

    public String getThreshold() { return threshold; }

    public void setThreshold(String threshold) { this.threshold = threshold; }

    public Integer getAvailableTypes() { return availableTypes; }

    public void setAvailableTypes(Integer availableTypes) { this.availableTypes = availableTypes; }

    public String getProductCategoryId() { return productCategoryId; }

    public void setProductCategoryId(String productCategoryId) { this.productCategoryId = productCategoryId; }

    public String getProductCategoryName() { return productCategoryName; }

    public void setProductCategoryName(String productCategoryName) { this.productCategoryName = productCategoryName; }

    public String getSkuId() { return skuId; }

    public void setSkuId(String skuId) { this.skuId = skuId; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public void setStatus(int status) { this.status = status; }

    public void setUseStatus(int useStatus) { this.useStatus = useStatus; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
