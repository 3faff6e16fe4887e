/*
 * Holds the product detail answer as one Data record whose parts feed separate sections of the
 * page. baseResources, introduceIds and realMapIds each wrap a single image URL per element, and
 * attributeVO groups attribute names with their values. coupons and giftVO list offers, and
 * specList gives each spec with its selectable options. No field has an initializer, so any list
 * or sub-object reads null when the answer omits it. All members are get-only.
 */
package com.gl.phone.app.bean;

import java.util.List;

/**
 * A product's detail page: pictures, attributes, coupons, gifts, description and photo images, specs.
 */
public class BeanProductInfo {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private String productId;
        private String productName;
        /**
         * Each element only wraps a URL, read with getResourceUrl.
         */
        private List<BaseResources> baseResources;
        private AttributeVO attributeVO;
        private List<Coupon> coupons;
        private GiftVO giftVO;
        /**
         * Like baseResources, each element of introduceIds and realMapIds is an object holding one
         * resourceUrl, not a bare string.
         */
        private List<IntroduceIds> introduceIds;
        private List<RealMapIds> realMapIds;
        private List<SpecList> specList;

        public String getProductId() { return productId; }

        public String getProductName() { return productName; }

        public List<BaseResources> getBaseResources() { return baseResources; }

        public AttributeVO getAttributeVO() { return attributeVO; }

        public List<Coupon> getCoupons() { return coupons; }

        public GiftVO getGiftVO() { return giftVO; }

        public List<IntroduceIds> getIntroduceIds() { return introduceIds; }

        public List<RealMapIds> getRealMapIds() { return realMapIds; }

        public List<SpecList> getSpecList() { return specList; }

        public static class BaseResources {
            private String resourceUrl;

            public String getResourceUrl() { return resourceUrl; }
        }

        public static class AttributeVO {
            /**
             * A free-text description kept beside the structured attribute list.
             */
            private String appAttributeDes;
            private List<AppAttributes> appAttributes;

            public String getAppAttributeDes() { return appAttributeDes; }

            public List<AppAttributes> getAppAttributes() { return appAttributes; }

            public static class AppAttributes {
                private String attributeName;
                /**
                 * An attribute can list several values; two values for one name become two strings
                 * here.
                 */
                private List<String> optionValues;

                public String getAttributeName() { return attributeName; }

                public List<String> getOptionValues() { return optionValues; }
            }
        }

        /**
         * Amounts in hundredths of a yuan, times in epoch milliseconds.
         */
        public static class Coupon {
            private String id;
            private String couponName;
            /**
             * int amounts in hundredths of a yuan: 2000 is 20.00 yuan, and threshold uses the same
             * unit.
             */
            private int denomination;
            private int threshold;
            private long startTime;
            private long endTime;
            /**
             * status and useStatus are separate ints, both 0 when absent.
             */
            private int status;
            private int useStatus;

            public String getId() { return id; }

            public String getCouponName() { return couponName; }

            public int getDenomination() { return denomination; }

            public int getThreshold() { return threshold; }

            public long getStartTime() { return startTime; }

            public long getEndTime() { return endTime; }

            public int getStatus() { return status; }

            public int getUseStatus() { return useStatus; }
        }

        public static class GiftVO {
            /**
             * giftsDes is a text summary and gifts the list. setObjects of the gift adapters takes
             * a List<String>, so a name list is built by reading getGiftName on each Gift.
             */
            private String giftsDes;
            private List<Gift> gifts;

            public String getGiftsDes() { return giftsDes; }

            public List<Gift> getGifts() { return gifts; }

            public static class Gift {
                private String giftName;

                public String getGiftName() { return giftName; }
            }
        }

        public static class IntroduceIds {
            private String resourceUrl;

            public String getResourceUrl() { return resourceUrl; }
        }

        public static class RealMapIds {
            private String resourceUrl;

            public String getResourceUrl() { return resourceUrl; }
        }

        public static class SpecList {
            private String specName;
            /**
             * Each option pairs an optionId with its optionValue text.
             */
            private List<SpecOptionList> specOptionList;

            public String getSpecName() { return specName; }

            public List<SpecOptionList> getSpecOptionList() { return specOptionList; }

            public static class SpecOptionList {
                private String optionId;
                private String optionValue;

                public String getOptionId() { return optionId; }

                public String getOptionValue() { return optionValue; }
            }
        }
    }
}
