package com.my.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.base.R;

/**
 * The title bar of a screen: a back button on the left and the title (XML attribute app:title)
 * in the centre. Back calls the activity's onBackPressed.
 */
public class MyTopBar extends RelativeLayout {

    private TextView title;

    public MyTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.base_top_bar, this);
        title = (TextView) findViewById(R.id.base_top_bar_title);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTopBar);
        title.setText(typedArray.getString(R.styleable.MyTopBar_title));
        typedArray.recycle();
        findViewById(R.id.base_top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
