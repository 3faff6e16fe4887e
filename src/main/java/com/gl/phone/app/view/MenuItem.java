package com.gl.phone.app.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;

/**
 * One tab of MenuFilter: a centred label drawn red while the tab is the selected one.
 */
public class MenuItem extends LinearLayout {
    private TextView title;

    public MenuItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        // Padding is in pixels, like MenuFilter's divider insets.
        title.setPadding(0, 30, 0, 30);
        addView(title);
        reset(false);
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void reset(boolean selected) {
        if (selected) {
            title.setTextColor(getResources().getColor(R.color.base_red));
        } else {
            title.setTextColor(getResources().getColor(R.color._333333));
        }
    }
}
