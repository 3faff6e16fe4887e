/*
 * A non-cancel-on-outside-touch dialog that spins a loading image while it is showing. The
 * animation is built in onCreate, started in show and cleared in dismiss, so each showing restarts
 * the spin from zero.
 */
package com.my.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.my.base.R;

/**
 * 加载对话框类
 **/
public class MyLoadingDialog extends Dialog {

    private ImageView imageView;
    private Animation animation;

    public MyLoadingDialog(@NonNull Context context) {
        super(context, R.style.ActDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_loading);
        setCanceledOnTouchOutside(false);
        imageView = (ImageView) findViewById(R.id.image_loading);
        // 0 to 1800 degrees is five full turns in 4000 ms; pivots at 0.5 of the view's own size
        // spin it about its centre.
        animation=new RotateAnimation(0,1800, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(4000);
        // A linear interpolator keeps the speed constant, so the infinite repeats join without a
        // slowdown.
        animation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first showing, so imageView is normally set by this
        // point.
        if (imageView!=null) imageView.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers dismiss being called before the dialog was ever created.
        if (imageView!=null) imageView.clearAnimation();
    }
}
