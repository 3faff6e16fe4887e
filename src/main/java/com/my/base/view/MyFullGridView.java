/*
 * A GridView that measures itself against a very large AT_MOST height instead of the parent's
 * constraint, so it reports the full height of all its rows rather than a scrollable window.
 */
package com.my.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 解决GridView嵌套在ScrollView中,不显示的问题
 */

public class MyFullGridView extends GridView {

    public MyFullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFullGridView(Context context) {
        super(context);
    }

    public MyFullGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec holds beside its
        // two mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
