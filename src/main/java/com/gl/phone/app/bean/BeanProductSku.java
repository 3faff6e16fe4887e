package com.gl.phone.app.bean;

/**
 * The SKU of the chosen spec options. Prices are in hundredths of a yuan; a null skuPrice means no stock.
 */
public class BeanProductSku {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private String skuId;
        private String skuUrl;
        private String productName;
        private Double skuPrice;
        private Long skuOriginalPrice;
        private Integer stockNumSell;

        public String getSkuId() { return skuId; }

        public String getSkuUrl() { return skuUrl; }

        public String getProductName() { return productName; }

        public Double getSkuPrice() { return skuPrice; }

        public Long getSkuOriginalPrice() { return skuOriginalPrice; }

        public Integer getStockNumSell() { return stockNumSell; }
    }
}
