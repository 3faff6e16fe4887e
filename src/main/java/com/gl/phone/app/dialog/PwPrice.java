/*
 * Drop-down popup for a price range, offering a grid of preset ranges plus typed start and end
 * fields with reset and OK buttons. Grid taps and reset only update mStartPrice and mEndPrice,
 * using -1 for an open bound. The range reaches OkListener.ok from the dismiss listener, and only
 * when change is set, so closing the popup any way after such a tap applies it. Typed bounds take
 * precedence over a preset in okAction. Touches on the filter bar above the popup are handed to
 * the bar's columns, and each showing clears change.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemFilterPriceAdapter;
import com.gl.phone.app.bean.BeanPrice;
import com.gl.phone.app.view.MenuFilter;
import com.my.base.utils.MyTextString;
import com.my.base.view.MyFullGridView;
import com.my.base.view.MyPopupWindow;

import java.util.ArrayList;

/**
 * 价位
 *
 */
public class PwPrice extends MyPopupWindow implements View.OnClickListener {

    protected MyFullGridView gridview;
    protected EditText start;
    protected EditText end;
    protected Button reset;
    protected Button ok;

    private ArrayList<BeanPrice> prices = new ArrayList<>();

    private ItemFilterPriceAdapter pricesAdapter;
    /**
     * Preset selected last, compared by reference; tapping it again clears the selection.
     */
    private BeanPrice pre;
    private OkListener listener;
    private MenuFilter filter;
    /**
     * Bounds handed to OkListener.ok, where -1 marks an open end.
     */
    private Long mStartPrice;
    private Long mEndPrice;
    private boolean change = false;


    public PwPrice(Context context, int w, int h) {
        super(context, w, h);
    }

    public ArrayList<BeanPrice> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<BeanPrice> prices) {
        this.prices = prices;
        initView();
    }

    public void setFilter(MenuFilter filter) {
        this.filter = filter;
    }

    @Override
    public int layoutId() {
        return R.layout.layout_menufilter_price;
    }

    @Override
    public void initView() {

        gridview = (MyFullGridView) rootView.findViewById(R.id.gridview);
        start = (EditText) rootView.findViewById(R.id.start);
        end = (EditText) rootView.findViewById(R.id.end);
        reset = (Button) rootView.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (Button) rootView.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        pricesAdapter = new ItemFilterPriceAdapter(con, prices);
        gridview.setAdapter(pricesAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // change records that a preset, reset or OK with a typed bound was used since the
                // popup last opened. The dismiss listener applies the choice only then.
                change = true;
                for (int i = 0; i < prices.size(); i++) {
                    prices.get(i).setSelect(false);
                }
                // Tapping a different preset selects it and copies its bounds; tapping the
                // selected one again clears it and sets both bounds to -1.
                if (pre != prices.get(position)) {
                    prices.get(position).setSelect(true);
                    pre = prices.get(position);
                    mStartPrice = prices.get(position).getStartPrice();
                    mEndPrice = prices.get(position).getEndPrice();
                } else {
                    pre = null;
                    mStartPrice = -1L;
                    mEndPrice = -1L;
                }
                pricesAdapter.notifyDataSetChanged();

            }
        });

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bar is split into quarters of w: the third column closes this popup and
                // consumes the touch, while the first, second and fourth call
                // filter.performItemClick with 0, 1 or 3 and let the touch pass.
                if (event.getY() < 0 && event.getY() > -filter.getHeight()) {
                    if (event.getX() > 0 && event.getX() < w / 4) {
                        filter.performItemClick(0);
                    } else if (event.getX() > w / 4 && event.getX() < w / 4 * 2) {
                        filter.performItemClick(1);
                    } else if (event.getX() > w / 4 * 2 && event.getX() < w / 4 * 3) {
                        dismiss();
                        return true;
                    } else if (event.getX() > w / 3 && event.getX() < w) {
                        filter.performItemClick(3);
                    }
                }
                return false;
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Applies the range only if something changed since the popup was shown; cancel
                // follows on every dismiss, after ok when both run.
                if (change) {
                    okAction();
                }
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }

    public void setOnOkListener(OkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clears the presets and typed text and opens both bounds, so the next dismiss sends (-1,
        // -1).
        if (v.getId() == R.id.reset) {
            change = true;
            for (int i = 0; i < prices.size(); i++) {
                prices.get(i).setSelect(false);
            }
            start.setText("");
            end.setText("");
            pricesAdapter.notifyDataSetChanged();
            pre = null;
            mStartPrice = -1L;
            mEndPrice = -1L;
        } else if (v.getId() == R.id.ok) {
            // Applying happens in the dismiss listener; a typed bound counts as a change too.
            if (MyTextString.checkStr(start.getText().toString().trim())
                    || MyTextString.checkStr(end.getText().toString().trim())) {
                change = true;
            }
            dismiss();
        }
    }


    /**
     * Typed text overrides the stored bounds: both fields filled gives both values, one filled
     * leaves the other at -1, and none keeps the preset's values. Example: start 100 with end
     * empty gives ok(100, -1). Long.valueOf throws NumberFormatException on text that is not a
     * whole number.
     */
    private void okAction() {

        if (listener != null) {
            String startText = start.getText().toString().trim();
            String endText = end.getText().toString().trim();

            if (MyTextString.checkStr(startText) && MyTextString.checkStr(endText)) {
                mStartPrice = Long.valueOf(startText);
                mEndPrice = Long.valueOf(endText);
            } else {
                if (MyTextString.checkStr(startText)) {
                    mStartPrice = Long.valueOf(startText);
                    mEndPrice = -1L;
                } else if (MyTextString.checkStr(endText)) {
                    mStartPrice = -1L;
                    mEndPrice=Long.valueOf(endText);
                }

            }

            listener.ok(mStartPrice, mEndPrice);
        }
    }

    @Override
    public void showAsDropDown(View parent, int xoff, int yoff) {
        super.showAsDropDown(parent, xoff, yoff);
        // Each showing starts with change cleared, so a later dismiss applies nothing until a
        // preset, reset or typed bound is used.
        change = false;
    }

    /**
     * ok receives the chosen bounds with -1 for an open end; cancel is called on every dismiss.
     */
    public interface OkListener {
        void ok(Long startPrice, Long endPrice);

        void cancel();
    }

}
