/*
 * An abstract full-screen transparent dialog whose subclass supplies a layout and wires its views.
 * The constructor sizes the window to the screen and builds the content: a full-size clickable
 * layer that dismisses the dialog, with the subclass layout centred on top. onCreate then calls
 * initView, and findViewById is redirected to that layout. show plays a short scale-and-fade-in
 * before displaying.
 */
package com.my.base.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.base.R;

public abstract class MyMiddleDialog extends Dialog {

    public Activity activity;
    public View rootView;
    private int screenWidth;
    private int screenHeight;

    public MyMiddleDialog(Context context) {
        super(context, R.style.bottom_dialog_transparent);
        // The context must be an Activity; any other Context fails this cast.
        activity = (Activity) context;
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

        // init calls layoutId while this constructor is still running, before subclass fields are
        // assigned, so layoutId must not depend on them.
        init();
    }

    private void init() {
        //设置弹窗填充屏幕
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = screenWidth;
        attributes.height = screenHeight;
        // Applies the screen-sized width and height to the dialog window.
        onWindowAttributesChanged(attributes);

        rootView = View.inflate(activity, layoutId(), null);

        FrameLayout bg = new FrameLayout(getContext());
        bg.setBackgroundColor(Color.parseColor("#00000000"));

        //设置点击目标为空的时候弹窗消失
        TextView textView = new TextView(getContext());
        // This view fills the frame behind the content, so taps anywhere outside rootView land
        // here and dismiss the dialog.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bg.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Added after the dismiss layer, so it draws above it and takes its own taps; it is full
        // width and vertically centred.
        bg.addView(rootView, layoutParams);

        setContentView(bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after setContentView in init, so subclass lookups find the inflated views.
        initView();
    }

    @Override
    public View findViewById(int id) {
        // Searches only the subclass layout, not the frame around it.
        return rootView.findViewById(id);
    }

    @Override
    public void show() {
        // Scale and alpha start at half and grow to full over 300 ms; the animation starts just
        // before the dialog appears.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rootView, "scaleX", new float[]{0.5f, 1.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rootView, "scaleY", new float[]{0.5f, 1.0f});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rootView, "alpha", new float[]{0.5f, 1.0f});

        AnimatorSet appearAnimator = new AnimatorSet();
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        appearAnimator.play(scaleX).with(scaleY).with(alpha);
        appearAnimator.setDuration(300);
        appearAnimator.start();

        super.show();
    }

    public abstract int layoutId();

    public abstract void initView();

}
