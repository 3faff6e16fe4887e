package com.my.base.view.wheel;

public interface OnWheelChangedListener {
    /**
     * 当前项目改变了
     * @param wheel 哪一个轮子要改变
     * @param oldValue 旧的值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
