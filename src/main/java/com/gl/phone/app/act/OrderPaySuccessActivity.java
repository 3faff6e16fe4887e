/*
 * Shows the payment-success layout and nothing else; it reads no extras and starts no requests.
 */
package com.gl.phone.app.act;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gl.phone.app.R;
import com.my.base.base.MyBaseActivity;

// 支付成功
public class OrderPaySuccessActivity extends MyBaseActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success);
    }
}
