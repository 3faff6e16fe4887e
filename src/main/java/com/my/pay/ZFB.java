/*
 * Wraps an Alipay PayTask built for an activity. payV2 passes the order string together with true
 * and returns the SDK's result map.
 */
package com.my.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付
 */
public class ZFB {
    PayTask payTask;

    public ZFB(Activity activity){
        payTask=new PayTask(activity);
    }

    public Map<String,String> payV2(String orderInfo){
        return payTask.payV2(orderInfo,true);
    }
}
