/*
 * A RoundedImageView that can force a fixed height-to-width ratio. Two weights are read from XML
 * attributes when the view is inflated, and after the normal measure pass the height is recomputed
 * from the measured width.
 */
package com.my.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.my.base.R;

public class MyImageView extends RoundedImageView {

    /**
     * Both weights stay 0 unless set in XML; with either at 0 the measured size is left unchanged.
     */
    private float heightWeight = 0;
    private float widthWeight = 0;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyImageView);
            // getDimension converts both values with the same scaling, so their ratio is kept.
            heightWeight = typedArray.getDimension(R.styleable.MyImageView_heightWeight, 0f);
            widthWeight = typedArray.getDimension(R.styleable.MyImageView_widthWeight, 0f);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (heightWeight != 0 && widthWeight != 0) {
            int width = getMeasuredWidth();
            // For example, widthWeight 16, heightWeight 9 and width 320 give height 180; the cast
            // truncates any fraction.
            int height = (int) (width * heightWeight / widthWeight);
            setMeasuredDimension(width, height);
        }
    }
}
