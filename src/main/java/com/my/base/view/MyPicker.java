/*
 * A bottom-anchored dialog holding up to five wheels for picking items from string lists. setData
 * shows and fills one wheel per list, and show slides the panel up and schedules a justify pass on
 * the wheels. Pressing the confirm button reports the current index of each filled wheel to the
 * listener, in wheel order, and closes the dialog. The cancel button only closes it.
 */
package com.my.base.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.base.R;
import com.my.base.view.wheel.ArrayWheelAdapter;
import com.my.base.view.wheel.BeanPicker;
import com.my.base.view.wheel.WheelView;

import java.util.ArrayList;

public class MyPicker {

    private Context context;
    private TextView titleTextView;
    /**
     * Five fixed slots bound to wheel01..wheel05 in the layout; all start hidden.
     */
    public WheelView[] wheels = new WheelView[5];
    private Dialog dialog;
    View layout;
    View no;
    View yes;
    private OnOkClickListener onOkClickListener;
    /**
     * Index of the last filled wheel, i.e. number of lists minus one. It is 0 before setData runs
     * and -1 after setData with no lists.
     */
    private int count;

    public MyPicker(Context context) {
        this.context = context;
        LayoutInflater vInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog = new Dialog(context, R.style.Dialog);
        layout = vInflater.inflate(R.layout.base_picker_custom, null);

        dialog.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // The context must be an Activity; the window width is set to the full display width.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);

        titleTextView = (TextView) layout.findViewById(R.id.title);
        layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onOkClickListener != null) {
                    // count selects how many positions are passed; at -1 no case matches, so the
                    // listener is not called but the dialog still closes.
                    switch (count) {
                        case 0:
                            onOkClickListener.result(wheels[0].getCurrentItem());
                            break;
                        case 1:
                            onOkClickListener.result(wheels[0].getCurrentItem(),
                                    wheels[1].getCurrentItem());
                            break;
                        case 2:
                            onOkClickListener.result(wheels[0].getCurrentItem(),
                                    wheels[1].getCurrentItem(),
                                    wheels[2].getCurrentItem());
                            break;
                        case 3:
                            onOkClickListener.result(wheels[0].getCurrentItem(),
                                    wheels[1].getCurrentItem(),
                                    wheels[2].getCurrentItem(),
                                    wheels[3].getCurrentItem());
                            break;
                        case 4:
                            onOkClickListener.result(wheels[0].getCurrentItem(),
                                    wheels[1].getCurrentItem(),
                                    wheels[2].getCurrentItem(),
                                    wheels[3].getCurrentItem(),
                                    wheels[4].getCurrentItem());
                            break;
                    }
                }
                dialog.dismiss();
            }
        });

        wheels[0] = (WheelView) layout.findViewById(R.id.wheel01);
        wheels[1] = (WheelView) layout.findViewById(R.id.wheel02);
        wheels[2] = (WheelView) layout.findViewById(R.id.wheel03);
        wheels[3] = (WheelView) layout.findViewById(R.id.wheel04);
        wheels[4] = (WheelView) layout.findViewById(R.id.wheel05);

        // Wheels stay hidden until setData makes the needed ones visible.
        for (int i = 0; i < wheels.length; i++)
            wheels[i].setVisibility(View.GONE);
    }

    public void show() {
        dialog.show();
        // After 500 ms the handler calls justify on all five wheels.
        handler.sendEmptyMessageDelayed(0, 500);
        // The panel slides up from 1000 px below its place over 600 ms.
        translationY();
    }

    public MyPicker setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public MyPicker setTitle(String title) {
        titleTextView.setText(title);
        return this;
    }

    private void alphaShow() {
        // Fades the panel from transparent to opaque over 600 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(layout, "alpha",
                new float[]{0, 1});
        alpha.setDuration(600);
        alpha.start();
    }

    private void translationY() {
        ObjectAnimator translation = ObjectAnimator.ofFloat(layout, "translationY",
                new float[]{1000, 0.0f});
        translation.setDuration(600);
        translation.start();
    }

    public MyPicker setData(ArrayList<String>... data) {
        // Starts at -1 so that after n lists count ends at n - 1; three lists fill wheels 0 to 2
        // and leave count at 2.
        count = -1;
        for (int i = 0; i < data.length; i++) {
            // Lists past the fifth are ignored.
            if (i >= wheels.length) break;
            wheels[i].setVisibility(View.VISIBLE);
            wheels[i].setAdapter(new ArrayWheelAdapter<String>(data[i]));
            wheels[i].setBackgroundResource(R.drawable.base_wheel_bg_custom);
            wheels[i].setCenterDrawableId(R.drawable.base_wheel_val_custom);
            // postInvalidate queues a redraw so each wheel shows its new adapter and drawables.
            wheels[i].postInvalidate();
            count++;
        }
        return this;
    }

    /**
     * Parses a JSON array into BeanPicker objects with Gson; when Gson returns null, an empty list
     * is returned instead.
     */
    public ArrayList<BeanPicker> getData(String jsonString) {
        Gson gson = new Gson();
        ArrayList<BeanPicker> list = gson.fromJson(jsonString,
                new TypeToken<ArrayList<BeanPicker>>() {
                }.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Created with the instance, so it is bound to the looper of the thread that constructed the
     * picker; justify is called on hidden wheels too.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (int i = 0; i < wheels.length; i++)
                wheels[i].justify();
            super.handleMessage(msg);
        }
    };

    public interface OnOkClickListener {
        /**
         * Receives one position per filled wheel, wheel 0 first.
         */
        void result(int... pos);
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

}
