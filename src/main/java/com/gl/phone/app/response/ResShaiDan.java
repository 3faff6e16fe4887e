package com.gl.phone.app.response;

import java.util.List;

/**
 * A page of the shared reviews; price is in hundredths of a yuan, createDate in epoch milliseconds, a
 * productType of "0" marks an item that is not a product.
 */
public class ResShaiDan {
    private int status;
    private DataBean data;

    public int getStatus() { return status; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ContentBean> content;

        public List<ContentBean> getContent() { return content; }

        public static class ContentBean {
            private String userName;
            private long createDate;
            private String content;
            private List<String> evaluateImgUrlList;
            private String productId;
            private String productType;
            private String productImg;
            private String attribute;
            private double price;

            public String getUserName() { return userName; }

            public long getCreateDate() { return createDate; }

            public String getContent() { return content; }

            public List<String> getEvaluateImgUrlList() { return evaluateImgUrlList; }

            public String getProductId() { return productId; }

            public String getProductType() { return productType; }

            public String getProductImg() { return productImg; }

            public String getAttribute() { return attribute; }

            public double getPrice() { return price; }
        }
    }
}
