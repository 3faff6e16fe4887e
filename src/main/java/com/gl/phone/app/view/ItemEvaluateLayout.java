/*
 * Inflates one review-item layout and wraps it as the only child of this LinearLayout, keeping
 * references to its avatar, name, date, text and three image views.
 */
package com.gl.phone.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.my.base.view.MyImageView;

public class ItemEvaluateLayout extends LinearLayout {
    private MyImageView userIcon;
    private TextView userName;
    private TextView date;
    private TextView content;
    private MyImageView icon1;
    private MyImageView icon2;
    private MyImageView icon3;
    public ItemEvaluateLayout(Context context) {
        super(context);
        // Inflated without a parent so that findViews can add it with its own layout params.
        View view = View.inflate(context, R.layout.layout_item_evaluate, null);
        findViews(view);
    }

    /**
     * Clears the existing children first, so calling this again with another root swaps the
     * content instead of stacking it. The root is added at full width and wrap height.
     */
    public void findViews(View rootView){
        removeAllViews();
        userIcon = rootView.findViewById(R.id.user_icon);
        userName = rootView.findViewById(R.id.user_name);
        date = rootView.findViewById(R.id.date);
        content = rootView.findViewById(R.id.content);
        icon1 = rootView.findViewById(R.id.icon1);
        icon2 = rootView.findViewById(R.id.icon2);
        icon3 = rootView.findViewById(R.id.icon3);

        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
