package com.gl.phone.app.response;

/**
 * The highest recycle price of a phone model, shown on the home page as received.
 */
public class ResIndexPhonePrice {
    private int status;
    private DataBean data;

    public int getStatus() { return status; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String id;
        private String name;
        private String price;
        private String picture;

        public String getId() { return id; }

        public String getName() { return name; }

        public String getPrice() { return price; }

        public String getPicture() { return picture; }
    }
}
