package com.gl.phone.app.bean;

import java.util.List;

/**
 * The part of a new order for one merchant: its cart lines, real amount (hundredths of a yuan) and remark.
 */
public class OrderCreateBeforeDTO {
    private String merchantId;
    private List<OrderCartDTO> orderCartEntityList;
    private long orderRealAmount;
    private String userRemark;

    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }

    public void setOrderCartEntityList(List<OrderCartDTO> orderCartEntityList) { this.orderCartEntityList = orderCartEntityList; }

    public void setOrderRealAmount(long orderRealAmount) { this.orderRealAmount = orderRealAmount; }

    public void setUserRemark(String userRemark) { this.userRemark = userRemark; }
}
