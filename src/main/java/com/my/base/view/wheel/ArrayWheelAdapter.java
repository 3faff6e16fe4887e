/*
 * Adapts a list to the wheel and shows each item through String.valueOf, so a null item shows as
 * the text null.
 */
package com.my.base.view.wheel;

import java.util.ArrayList;

/**
 * Shows each item of a list by its toString.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private ArrayList<T> items;

    public ArrayWheelAdapter(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int getMaximumLength() {
        // Gives 0 for an empty list, otherwise the longest text: items "a" and "bcd" give 3.
        int max = 0;
        for (T item : items) {
            max = Math.max(max, String.valueOf(item).length());
        }
        return max;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(items.get(index));
    }
}
