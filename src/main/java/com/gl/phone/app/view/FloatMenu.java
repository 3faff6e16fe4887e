/*
 * Shows a draggable cart button with a number badge inside an Activity's content view, and opens
 * CartListActivity when it is tapped. The constructor measures the screen, inflates the float_cart
 * layout and places the button near the bottom-left. show and remove attach and detach it, and the
 * add flag makes repeated calls do nothing. The touch listener moves the view with the finger and
 * saves its final position on release.
 */
package com.gl.phone.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.act.CartListActivity;

public class FloatMenu {
    protected View rootView;
    private FrameLayout bg;
    private ImageView icon;
    private LinearLayout menu;
    /**
     * Saved position of the view, updated only when a drag ends; during a drag the finger's offset
     * is added to these values.
     */
    private int x, y;
    private int lastX, lastY;
    public int screenHeight, screenWidth;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mFloatView;
    private ViewGroup.LayoutParams mLayoutParams;
    private TextView size;

    public static int count = 0;
    public static int maxCount = 3;

    private Context con;
    private int num = 0;

    public FloatMenu(Context con) {
        this.con = con;
        WindowManager window = (WindowManager) con.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = window.getDefaultDisplay().getHeight();
        screenWidth = window.getDefaultDisplay().getWidth();
        init(con);
    }


    public void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mFloatView = (LinearLayout) mLayoutInflater.inflate(R.layout.float_cart,
                null);


        icon = (ImageView) mFloatView.findViewById(R.id.wifi_state_image);
        bg = (FrameLayout) mFloatView.findViewById(R.id.bg);
        size = (TextView) mFloatView.findViewById(R.id.size);

        initView(mFloatView);


        mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        x = 20;
        // The start position is 20 px from the left and 600 px above the screen bottom, for
        // example y = 1320 on a screen 1920 pixels tall.
        y =  screenHeight - 600;
        mFloatView.setX(x);
        mFloatView.setY(y);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
        setSizeView(num);
    }

    /**
     * A count of 0 hides the badge; any other value, negatives included, is shown as its decimal
     * text.
     */
    private void setSizeView(int num) {
        if (num == 0) {
            size.setVisibility(View.GONE);
        } else {
            size.setVisibility(View.VISIBLE);
            size.setText(num + "");
        }
    }

    long downTime;

    public void show() {
        if (add) {
            return;
        }
        // con must be an Activity here, since the view is attached with addContentView; the flag
        // prevents adding the same view twice.
        add = true;
        ((Activity) con).addContentView(mFloatView, mLayoutParams);
    }

    boolean add = false;

    public void remove() {
        if (!add) {
            return;
        }
        ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        add = false;
    }

    private void initView(View rootView) {
        this.rootView = rootView;
        menu = (LinearLayout) rootView.findViewById(R.id.menu);


        // 拖动悬浮按钮；按下到抬起不足100ms视为点击，打开购物车
        menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = rawX;
                    lastY = rawY;
                    downTime = System.currentTimeMillis();
                }
                int x1 = rawX - lastX;
                int y1 = rawY - lastY;

                // On ACTION_DOWN the offset is zero, so the view stays put. For example, with x at
                // 20, a press at rawX 100 that moves to rawX 150 places the view at 70.
                mFloatView.setX(x + x1);
                mFloatView.setY(y + y1);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Saving the resting position here makes the next drag start from where this
                    // one ended.
                    x = (int) mFloatView.getX();
                    y = (int) mFloatView.getY();
                    if (System.currentTimeMillis() - downTime < 100) {
                        Log.i("FloatMenu", "点击添加流量....");
                        Intent it = new Intent(con, CartListActivity.class);
                        con.startActivity(it);
                    }
                }

                return true;
            }
        });
    }


}
