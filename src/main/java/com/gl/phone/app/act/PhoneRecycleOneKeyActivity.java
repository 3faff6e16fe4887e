/*
 * A one-key recycle order form. It binds price, pickup and receipt views and routes taps. Both
 * courier images open ReturnPostActivity, and the pickup row opens AddressListActivity. No data is
 * loaded here, so every text stays as the layout defines it.
 */
package com.gl.phone.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.phone.app.R;
import com.my.base.base.MyBaseActivity;
import com.my.base.view.MyImageView;

/**
 * 一键下单
 */

public class PhoneRecycleOneKeyActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * These are only looked up in initView; no code in this class writes to them.
     */
    private TextView tvPhoneName, tvTopPrice, tvNextWeekPrice, tvEstimatePrice,
            tvGetPostUserName, tvGetPostAddress, tvGetPostTime,
            tvReceiptName, tvReceiptPhone, tvReceiptAddress,
            tvBottomPrice, tvConfirm;
    private LinearLayout llGetPost;
    private MyImageView mivShunfeng, mivOthers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_phone_recycle_one_key);

        initView();
    }

    private void initView() {
        tvPhoneName = (TextView) findViewById(R.id.tv_phone_name_recycle_one_key);
        tvTopPrice = (TextView) findViewById(R.id.tv_top_price_recycle_one_key);
        tvNextWeekPrice = (TextView) findViewById(R.id.tv_next_week_price_recycle_one_key);
        tvEstimatePrice = (TextView) findViewById(R.id.tv_estimate_price_recycle_one_key);
        mivShunfeng = (MyImageView) findViewById(R.id.miv_shunfeng_post_recycle_one_key);
        mivOthers = (MyImageView) findViewById(R.id.miv_other_post_recycle_one_key);
        llGetPost = (LinearLayout) findViewById(R.id.ll_get_post_recycle_one_key);
        tvGetPostUserName = (TextView) findViewById(R.id.tv_get_post_user_name_recycle_one_key);
        tvGetPostAddress = (TextView) findViewById(R.id.tv_get_post_address_recycle_one_key);
        tvGetPostTime = (TextView) findViewById(R.id.tv_get_post_time_recycle_one_key);
        tvReceiptName = (TextView) findViewById(R.id.tv_receipt_name_recycle_one_key);
        tvReceiptPhone = (TextView) findViewById(R.id.tv_receipt_phone_recycle_one_key);
        tvReceiptAddress = (TextView) findViewById(R.id.tv_receipt_address_recycle_one_key);
        tvBottomPrice = (TextView) findViewById(R.id.tv_bottom_price_recycle_one_key);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm_recycle_one_key);

        // Four views share this activity as their click listener, and onClick tells them apart by
        // view id.
        mivShunfeng.setOnClickListener(this);
        mivOthers.setOnClickListener(this);
        llGetPost.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 顺丰上门取件
            case R.id.miv_shunfeng_post_recycle_one_key:
                // Started with no extras, just like the other courier option below. The target
                // screen therefore cannot tell from the intent which courier was picked.
                startActivity(new Intent(this, ReturnPostActivity.class));
                break;
            // 自选快递
            case R.id.miv_other_post_recycle_one_key:
                startActivity(new Intent(this, ReturnPostActivity.class));
                break;
            // 地址列表
            case R.id.ll_get_post_recycle_one_key:
                // Opens the address list without extras and without waiting for a result.
                startActivity(new Intent(this, AddressListActivity.class));
                break;
        }
    }
}
