package com.my.base.view.wheel;

public interface WheelAdapter {

    /**
     * 获取条目
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获取所有文本的最大长度
     * @return the maximum length of text representations of items
     */
    int getMaximumLength();

    /**
     * 获取展示的文本
     * @param index the item index
     * @return the text representation of item
     */
    String getItem(int index);
}
