package com.my.base.view;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a MyFlowLayout, one per item.
 */
public abstract class MyFlowLayoutAdapter<T> {

    private List<T> datas;

    public MyFlowLayoutAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(MyFlowViewGroup parent, int position, T t);
}
