/*
 * Carries one cart line between screens and into an order request as a plain mutable bean with no
 * logic beyond its accessors. Implementing Serializable lets it travel as an Intent extra, which
 * requires every field to be serializable; the String, Long, long and boolean fields here all are.
 */
package com.gl.phone.app.bean;

import java.io.Serializable;

/**
 * A cart line; price is in hundredths of a yuan, chartJson is a {@link ChartJson} as JSON. checked is the
 * line's tick in the cart. Passed between activities in Intents.
 */
public class OrderCartDTO implements Serializable {
    private String productId;
    private String productSkuStockId;
    private String productCategoryId;
    private String merchantId;
    private String couponId;
    /**
     * Boxed, so it is null when unset; unboxing it into a long then throws NullPointerException.
     */
    private Long price;
    private long num;
    private String addDay;
    /**
     * Kept as raw JSON text; a reader has to parse it into ChartJson to reach the name, spec
     * options, SKU or gifts.
     */
    private String chartJson;
    private boolean checked;

    public void setProductId(String productId) { this.productId = productId; }

    public String getProductSkuStockId() { return productSkuStockId; }

    public void setProductSkuStockId(String productSkuStockId) { this.productSkuStockId = productSkuStockId; }

    public String getProductCategoryId() { return productCategoryId; }

    public String getMerchantId() { return merchantId; }

    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }

    public void setCouponId(String couponId) { this.couponId = couponId; }

    public Long getPrice() { return price; }

    public void setPrice(Long price) { this.price = price; }

    public long getNum() { return num; }

    public void setNum(long num) { this.num = num; }

    public void setAddDay(String addDay) { this.addDay = addDay; }

    public String getChartJson() { return chartJson; }

    public void setChartJson(String chartJson) { this.chartJson = chartJson; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
