package com.gl.phone.app.bean;

import java.util.ArrayList;

/**
 * One option of a filter or spec list (title and id), possibly holding its own options in filters.
 * select marks a picked option, ok a confirmed one.
 */
public class BeanFilter {
    private String id;
    private String title;
    private boolean select;
    private boolean ok;
    private int sortStatus;
    private BeanFilter parent;
    private ArrayList<BeanFilter> filters = new ArrayList<>();

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public boolean isSelect() { return select; }

    public void setSelect(boolean select) { this.select = select; }

    public boolean isOk() { return ok; }

    public void setOk(boolean ok) { this.ok = ok; }

    public int getSortStatus() { return sortStatus; }

    public void setSortStatus(int sortStatus) { this.sortStatus = sortStatus; }

    public BeanFilter getParent() { return parent; }

    public ArrayList<BeanFilter> getFilters() { return filters; }

    public void setFilters(ArrayList<BeanFilter> filters) { this.filters = filters; }
}
