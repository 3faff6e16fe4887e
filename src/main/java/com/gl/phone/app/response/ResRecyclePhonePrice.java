/*
 * Maps a phone model's recycle prices: a status, then the model's name, a price, a picture and one
 * BaseResourcesBean per spec that pairs the spec's name with its own price.
 */
package com.gl.phone.app.response;

import java.util.List;

/**
 * The recycle prices of a phone model, per spec; prices are shown as received.
 */
public class ResRecyclePhonePrice {
    /**
     * There is no message field, so success or failure can only be told from status.
     */
    private int status;
    private DataBean data;

    public int getStatus() { return status; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String name;
        private String price;
        private String picture;
        private List<BaseResourcesBean> baseResources;

        public String getName() { return name; }

        public String getPrice() { return price; }

        public String getPicture() { return picture; }

        public List<BaseResourcesBean> getBaseResources() { return baseResources; }

        public static class BaseResourcesBean {
            private String specName;
            private String price;

            public String getSpecName() { return specName; }

            public String getPrice() { return price; }
        }
    }
}
