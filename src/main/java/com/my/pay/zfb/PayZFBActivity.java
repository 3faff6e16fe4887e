package com.my.pay.zfb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.pay.ZFB;
import com.my.pay.event.EventPayPlugin;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付宝支付: pays the "orderInfo" extra (the order string from the shop server) with Alipay off the main
 * thread, posts the outcome as an EventPayPlugin ("1" when paid, else Alipay's resultStatus), opens the
 * pay-success page when paid, and closes.
 */
public class PayZFBActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String orderInfo = getIntent().getStringExtra("orderInfo");
        // payV2 waits for the payer, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new ZFB(PayZFBActivity.this).payV2(orderInfo);
                final String resultStatus = result.get("resultStatus");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done(resultStatus);
                    }
                });
            }
        }).start();
    }

    private void done(String resultStatus) {
        boolean paid = "9000".equals(resultStatus);
        EventBus.getDefault().post(new EventPayPlugin(paid ? "1" : String.valueOf(resultStatus)));
        if (paid) {
            // By name: the pay module does not depend on the app's package.
            Intent intent = new Intent();
            intent.setClassName(this, "com.gl.phone.app.act.OrderPaySuccessActivity");
            startActivity(intent);
        }
        finish();
    }
}
