/*
 * A text view that reports itself as focused at all times, so behaviour that depends on focus
 * keeps running after real focus is lost. The shorter constructors chain to the three-argument one
 * with a null attribute set and a zero default style.
 */
package com.my.base.view.webview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // This only forwards to the superclass, so the real focus changes still reach it even
        // though isFocused is overridden.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean isFocused() {
        return true; //始终返回true，失去焦点时文字也能继续滚动
    }
}
