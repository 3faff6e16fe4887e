package com.gl.phone.app.bean;

import java.util.List;
import java.util.Map;

/**
 * The chartJson of a cart line, written by the app: product name, chosen spec options, SKU and gifts.
 */
public class ChartJson {
    private String name;
    private Map<Integer, BeanFilter> beanFilterMap;
    private BeanProductSku beanProductSku;
    private List<Gift> gits;

    public String getName() { return name; }

    public Map<Integer, BeanFilter> getBeanFilterMap() { return beanFilterMap; }

    public BeanProductSku getBeanProductSku() { return beanProductSku; }

    public List<Gift> getGits() { return gits; }

    public static class Gift {
        private String giftName;

        public String getGiftName() { return giftName; }
    }
}
