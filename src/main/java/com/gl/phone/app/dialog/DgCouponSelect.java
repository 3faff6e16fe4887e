/*
 * A bottom dialog for picking coupons from a list of filters. Choices are tracked in selectMap,
 * keyed by position from 0 to productSize minus 1. The same map instance is given to
 * ItemCouponListAdapter and, on commit, to the OkListener. Commit passes the map on and then
 * dismisses; cancel and close only dismiss.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemCouponListAdapter;
import com.gl.phone.app.bean.BeanCouponFilter;
import com.my.base.view.MyBottomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DgCouponSelect extends MyBottomDialog implements View.OnClickListener {


    private ListView flv;
    private ImageView ivClose;
    private TextView tvCancel, tvCommit;
    /**
     * The number of map entries to create. It has to be set before initView, and zero leaves the
     * map empty.
     */
    private int productSize;
    private List<BeanCouponFilter> filters = new ArrayList<>();
    private Map<Integer, BeanCouponFilter> selectMap = new HashMap<>();
    private OkListener listener;
    private ItemCouponListAdapter adapter;
    private Context context;

    public DgCouponSelect(Context context) {
        super(context);
        this.context = context;
    }

    public int getProductSize() {
        return productSize;
    }

    public void setProductSize(int productSize) {
        this.productSize = productSize;
    }

    public List<BeanCouponFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<BeanCouponFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void initView() {
        ivClose = findViewById(R.id.close);
        flv = findViewById(R.id.flv);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCommit = findViewById(R.id.tv_commit);
        ivClose.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        // Each key starts with an empty BeanCouponFilter; for example, productSize 3 creates keys
        // 0, 1 and 2. Running this again replaces those entries with fresh empty ones.
        for (int i = 0; i < productSize; i++) {
            selectMap.put(i, new BeanCouponFilter());
        }
        adapter = new ItemCouponListAdapter(context);
        flv.setAdapter(adapter);
        adapter.setObjects(filters);
        adapter.setSelectMap(selectMap);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // The listener is used without a null check, so setListener must be called before
                // the commit button can be pressed, or this throws a NullPointerException.
                listener.ok(selectMap);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public int layoutId() {
        return R.layout.layout_coupon_select;
    }

    public interface OkListener {
        void ok(Map<Integer, BeanCouponFilter> map);
    }

    public void setListener(OkListener listener) {
        this.listener = listener;
    }


}
