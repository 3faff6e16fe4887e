package com.my.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A flow of tags made by a MyFlowLayoutAdapter. A tapped tag is selected (View.setSelected) unless
 * the tag click listener returns true; at most maxSelectCount tags stay selected, and with 1 a new
 * tap moves the selection.
 */
public class MyFlowLayout extends MyFlowViewGroup {

    private MyFlowLayoutAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    /**
     * -1 means no limit.
     */
    private int maxSelectCount = -1;
    private Set<Integer> selected = new HashSet<>();

    public MyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setAdapter(MyFlowLayoutAdapter<?> adapter) {
        this.adapter = adapter;
        selected.clear();
        onChanged();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Makes the tag views again from the adapter.
     */
    public void onChanged() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = getView(adapter, i);
            view.setSelected(selected.contains(i));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null && onTagClickListener.onTagClick(v, position, MyFlowLayout.this)) {
                        return;
                    }
                    select(position);
                }
            });
            addView(view);
        }
    }

    private <T> View getView(MyFlowLayoutAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void select(int position) {
        if (selected.contains(position)) {
            selected.remove(position);
        } else if (maxSelectCount == 1) {
            selected.clear();
            selected.add(position);
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            selected.add(position);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(selected.contains(i));
        }
    }

    public interface OnTagClickListener {
        /**
         * true keeps the selection as it is.
         */
        boolean onTagClick(View view, int position, MyFlowViewGroup parent);
    }
}
