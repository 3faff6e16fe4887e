package com.my.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.my.base.R;

/**
 * A full-width dialog at the bottom of the screen holding a subclass layout. The layout is
 * inflated in the constructor; initView runs on first show.
 */
public abstract class MyBottomDialog extends Dialog {

    public View rootView;

    public MyBottomDialog(Context context) {
        super(context, R.style.bottom_dialog_transparent);
        rootView = View.inflate(context, layoutId(), null);
        setContentView(rootView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches only the inflated layout.
        return rootView.findViewById(id);
    }

    public abstract int layoutId();

    public abstract void initView();
}
