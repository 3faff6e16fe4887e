package com.my.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup of size w x h holding a subclass layout. Subclasses call initView themselves once their
 * data is set.
 */
public abstract class MyPopupWindow extends PopupWindow {

    protected Context con;
    protected int w;
    public View rootView;

    public MyPopupWindow(Context con, int w, int h) {
        super(w, h);
        this.con = con;
        this.w = w;
        rootView = View.inflate(con, layoutId(), null);
        setContentView(rootView);
        // A background lets touches outside the popup dismiss it on every platform version.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public abstract int layoutId();

    public abstract void initView();
}
