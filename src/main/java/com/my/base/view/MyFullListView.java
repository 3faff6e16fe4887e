/*
 * A ListView that measures itself against a huge AT_MOST height, so it lays out and reports the
 * full height of every row instead of scrolling.
 */
package com.my.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyFullListView extends ListView {

	public MyFullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFullListView(Context context) {
		super(context);
	}

	public MyFullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the MeasureSpec size bits, clear of the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
