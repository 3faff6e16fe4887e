/*
 * Has three levels: the answer carries status and message, each Data is a category with id and
 * name, and each Product in it has an id, a name and an image URL. There are no setters, so values
 * enter only by deserialization.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * First-level categories, each with its products; also cached as JSON in SharedPreferences.
 */
public class BeanClassify {
    private int status;
    private String message;
    private List<Data> data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public List<Data> getData() { return data; }

    public static class Data {
        private String id;
        private String name;
        /**
         * Has no initializer, so it stays null when the parsed data leaves it out.
         */
        private List<Product> productList;

        public String getId() { return id; }

        public String getName() { return name; }

        public List<Product> getProductList() { return productList; }

        public static class Product {
            private String productId;
            private String productName;
            /**
             * Image URL of the product.
             */
            private String resourceUrl;

            public String getProductId() { return productId; }

            public String getProductName() { return productName; }

            public String getResourceUrl() { return resourceUrl; }
        }
    }
}
