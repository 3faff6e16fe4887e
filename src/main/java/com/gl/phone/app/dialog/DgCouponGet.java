/*
 * A bottom dialog listing a product's coupons so that one can be claimed. In initView, each coupon
 * in productList is copied field by field into a BeanCoupon content object. Those objects are
 * handed to an ItemCouponMoreListAdapter, and the dialog registers itself as that adapter's
 * get-click handler. When the adapter reports a click, onGet passes the coupon id on to the
 * OkListener. The list is converted only inside initView, so a later setProductList does not
 * change the coupons shown.
 */
package com.gl.phone.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gl.phone.app.R;
import com.gl.phone.app.adapter.ItemCouponMoreListAdapter;
import com.gl.phone.app.bean.BeanCoupon;
import com.gl.phone.app.bean.BeanProductInfo;
import com.my.base.view.MyBottomDialog;
import com.my.base.view.MyFullListView;

import java.util.ArrayList;
import java.util.List;

public class DgCouponGet extends MyBottomDialog implements View.OnClickListener, ItemCouponMoreListAdapter.OnGetClick {


    private MyFullListView flv;
    private ImageView ivClose;
    /**
     * Defaults to an empty list, so initView shows no coupons if none were given. A null passed to
     * setProductList would make the loop in initView throw.
     */
    private List<BeanProductInfo.Data.Coupon> productList = new ArrayList<>();
    private List<BeanCoupon.Data.Content> couponList = new ArrayList<>();
    private OkListener listener;
    private Context context;

    public DgCouponGet(Context context, List<BeanProductInfo.Data.Coupon> productList) {
        super(context);
        this.context = context;
        this.productList = productList;
    }

    public DgCouponGet(Context context) {
        super(context);
        this.context = context;
    }

    public List<BeanProductInfo.Data.Coupon> getProductList() {
        return productList;
    }

    public void setProductList(List<BeanProductInfo.Data.Coupon> productList) {
        this.productList = productList;
    }

    @Override
    public void initView() {
        ivClose = findViewById(R.id.close);
        ivClose.setOnClickListener(this);
        flv = findViewById(R.id.flv);
        // Copies name, denomination, id, status, start and end times, use status and threshold for
        // each coupon. couponList is only appended to, so a second initView call would repeat
        // every entry.
        for (int i = 0; i < productList.size(); i++) {
            BeanCoupon.Data.Content bc = new BeanCoupon.Data.Content();
            bc.setCouponName(productList.get(i).getCouponName());
            bc.setDenomination(productList.get(i).getDenomination());
            bc.setId(productList.get(i).getId());
            bc.setStatus(productList.get(i).getStatus());
            bc.setStartTime(productList.get(i).getStartTime());
            bc.setEndTime(productList.get(i).getEndTime());
            bc.setUseStatus(productList.get(i).getUseStatus());
            bc.setThreshold(productList.get(i).getThreshold());
            couponList.add(bc);
        }
        ItemCouponMoreListAdapter adapter = new ItemCouponMoreListAdapter(context);
        flv.setAdapter(adapter);
        // The objects are handed over after the adapter is attached, and notifyDataSetChanged
        // makes the list draw them.
        adapter.setObjects(couponList);
        adapter.setOnGetClick(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
        }
    }


    @Override
    public void onGet(String couponId) {
        // A click that arrives before setListener has been called is ignored.
        if (listener != null) {
            listener.ok(couponId);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.layout_coupon_get;
    }

    public void setListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        void ok(String couponId);
    }
}
