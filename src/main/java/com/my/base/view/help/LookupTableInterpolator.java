/*
 * Maps animation progress through a table of evenly spaced sample values by linearly interpolating
 * between the two samples that bracket the input. Inputs at or below 0 return exactly 0, and
 * inputs at or above 1 return exactly 1.
 */
package com.my.base.view.help;

import android.view.animation.Interpolator;

abstract class LookupTableInterpolator implements Interpolator {

    private final float[] mValues;
    private final float mStepSize;

    /**
     * 构造一个使用查找表的插值器，插值器使用线性插值来模拟查找表
     *
     * @param values 表格数据，必须至少有两个数据(0，1)，使用linspace分布
     */
    public LookupTableInterpolator(float[] values) {
        mValues = values;
        mStepSize = 1f / (mValues.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0.0f;
        }

        // Capping position at length-2 keeps position+1 inside the table. For example, with 5
        // values the step is 0.25, and input 0.6 gives position 2 and weight (0.6-0.5)/0.25=0.4,
        // so the result is v[2]+0.4*(v[3]-v[2]).
        int position = Math.min(
                (int) (input * (mValues.length - 1)), mValues.length - 2);

        float quantized = position * mStepSize;
        float difference = input - quantized;
        float weight = difference / mStepSize;

        return mValues[position] + weight * (mValues[position + 1] - mValues[position]);
    }
}
