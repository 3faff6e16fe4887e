/*
 * Holds the home page as an ordered list of modules, where each Data pairs a HomePageModuleEntity,
 * whose type picks the module kind, with that module's content items. An item may carry a
 * HomePageContentVO (title and image), a HomePageRecommendEntity (a product id) or a
 * ProductSkuStockEs (a product card). No field has an initializer, so any of these reads null when
 * the data leaves it out. All members are get-only.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * The home page modules. homePageModuleEntity.type: 1 top banner, 2 grid, 4 middle banner, 5 parts card,
 * 6 list rows, 7 flash sale. Prices are in hundredths of a yuan; also cached as JSON in SharedPreferences.
 */
public class BeanIndex {
    private int status;
    private String message;
    private List<Data> data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public List<Data> getData() { return data; }

    public static class Data {
        private HomePageModuleEntity homePageModuleEntity;
        private List<ModuleContentAppVO> moduleContentAppVO;

        public HomePageModuleEntity getHomePageModuleEntity() { return homePageModuleEntity; }

        public List<ModuleContentAppVO> getModuleContentAppVO() { return moduleContentAppVO; }

        public static class HomePageModuleEntity {
            /**
             * Holds one of the codes listed in the class comment. A missing value reads as 0,
             * since the field is a primitive int, and 0 matches none of those codes.
             */
            private int type;

            public int getType() { return type; }
        }

        public static class ModuleContentAppVO {
            private String productName;
            private HomePageContentVO homePageContentVO;
            private HomePageRecommendEntity homePageRecommendEntity;
            private ProductSkuStockEs productSkuStockEs;

            public String getProductName() { return productName; }

            public HomePageContentVO getHomePageContentVO() { return homePageContentVO; }

            public HomePageRecommendEntity getHomePageRecommendEntity() { return homePageRecommendEntity; }

            public ProductSkuStockEs getProductSkuStockEs() { return productSkuStockEs; }

            public static class HomePageContentVO {
                /**
                 * Its own type code, separate from the module type above.
                 */
                private int type;
                private String contentTitle;
                private String imgResource;

                public int getType() { return type; }

                public String getContentTitle() { return contentTitle; }

                public String getImgResource() { return imgResource; }
            }

            public static class HomePageRecommendEntity {
                private String productId;

                public String getProductId() { return productId; }
            }

            public static class ProductSkuStockEs {
                private String productId;
                private String productName;
                private String resourceUrl;
                /**
                 * Boxed Long, so a missing price stays null instead of becoming 0; 199900 is
                 * 1999.00 yuan. Unboxing a null here throws.
                 */
                private Long price;
                private Long originalPrice;
                /**
                 * Null when absent, since there is no initializer.
                 */
                private List<String> specListNames;

                public String getProductId() { return productId; }

                public String getProductName() { return productName; }

                public String getResourceUrl() { return resourceUrl; }

                public Long getPrice() { return price; }

                public Long getOriginalPrice() { return originalPrice; }

                public List<String> getSpecListNames() { return specListNames; }
            }
        }
    }
}
