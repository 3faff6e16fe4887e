package com.gl.phone.app.bean;

/**
 * A price range of the product list filter; the bounds are in hundredths of a yuan.
 */
public class BeanPrice {
    private String name;
    private Long startPrice;
    private Long endPrice;
    private boolean select;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Long getStartPrice() { return startPrice; }

    public void setStartPrice(Long startPrice) { this.startPrice = startPrice; }

    public Long getEndPrice() { return endPrice; }

    public void setEndPrice(Long endPrice) { this.endPrice = endPrice; }

    public boolean isSelect() { return select; }

    public void setSelect(boolean select) { this.select = select; }
}
