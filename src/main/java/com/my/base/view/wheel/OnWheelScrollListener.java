package com.my.base.view.wheel;

public interface OnWheelScrollListener {
    /**
     * 滚动开始时回调
     * @param wheel 哪一个轮子滚动了
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动完成时回调
     * @param wheel 滚动完成的轮子
     */
    void onScrollingFinished(WheelView wheel);
}
