/*
 * A bottom payment sheet that submits an order to the server and then opens the Alipay or WeChat
 * payment screen. The constructor stores the order and amounts in static fields. The channel
 * buttons call wxSubmit, which shows a progress dialog, posts the order through MyHttp on the io
 * scheduler, and on a success status calls startPay with the returned data. A 10-second timer
 * marks the submit as timed out, and a success that arrives after that is ignored.
 */
package com.my.pay;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.my.base.http.MyHttp;
import com.my.pay.event.EventPayPlugin;
import com.my.pay.zfb.PayZFBActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.PayWXActivity;
import net.sourceforge.simcpux.R;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付弹出框
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    /**
     * These fields are static, so the values from the most recently constructed dialog are the
     * ones every instance and wxSubmit use.
     */
    public static String productCodes;
    public static long price;
    public static long realAmount;
    public static List<String> couponIDList;
    public static int payChannel;
    public static String orderId;
    private Activity activity;
    protected ImageView close;
    protected ImageView zhifubao;
    protected ImageView weixin;
    protected FrameLayout menu;
    private String payType = "1";
    private int height;
    /**
     * Reset at the start of each submit, set by the timeout runnable, and read in onNext.
     */
    private boolean isTimeOut = false;//订单提交是否已超时
    private Handler hand = new Handler();

    /**
     * The context must be an Activity because it is cast here and later used to start the payment
     * screens.
     */
    public PayDialog(Context paramContext, String orderId, long price, long realAmount, List<String> couponIDList) {
        super(paramContext, R.style.pay_transparent);
        activity = (Activity) paramContext;
        this.orderId = orderId;
        this.price = price;
        this.couponIDList = couponIDList;
        this.realAmount = realAmount;
        initView();
    }

    @Override
    public void onClick(View paramView) {
        // Button ids map to channels: zhifubao to 1 and weixin to 0, matching startPay.
        if (paramView.getId() == R.id.zhifubao) {
            payChannel = 1;
            wxSubmit(price, payChannel);
        } else if (paramView.getId() == R.id.weixin) {
            payChannel = 0;
            wxSubmit(price, payChannel);
        } else if (paramView.getId() == R.id.close) {
            dismiss();
            // Closing through this button posts code "100" on EventBus, so subscribers learn the
            // sheet was closed without paying.
            EventBus.getDefault().post(new EventPayPlugin("100"));
        }
    }

    private void initView() {
        View contentView = View.inflate(activity, R.layout.act_pay_menu, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        // The back key and outside taps cannot dismiss the sheet; only the close button,
        // closeAction or a successful submit do.
        setCancelable(false);
        zhifubao = (ImageView) contentView.findViewById(R.id.zhifubao);
        zhifubao.setOnClickListener(this);
        weixin = (ImageView) contentView.findViewById(R.id.weixin);
        weixin.setOnClickListener(this);
        close = (ImageView) contentView.findViewById(R.id.close);
        close.setOnClickListener(this);
        menu = (FrameLayout) contentView.findViewById(R.id.menu);
        // Slides the menu up from 500 px below into its place over 300 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(menu,"translationY",500F, 0.0F);
        objectAnimator.setDuration(300L);
        objectAnimator.start();
        //获取屏幕的高度
        height = activity.getWindowManager().getDefaultDisplay().getHeight();

    }

    /**
     * 支付
     *
     * @param price
     * @param payChannel
     */
    public void wxSubmit(long price, final int payChannel) {
        // isTimeOut must be cleared before the new timer starts, otherwise an earlier timeout
        // would block this submit's result.
        isTimeOut = false;
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在提交订单...");
        dialog.setCancelable(false);
        dialog.show();
        // After 10000 ms, a dialog that is still showing means no reply has come yet. The submit
        // is then flagged as timed out and the user is told to retry. The dialog is made
        // cancelable either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    isTimeOut = true;
                    dialog.dismiss();
                    Toast.makeText(activity, "订单提交超时,请重试", Toast.LENGTH_LONG).show();
                }
                dialog.setCancelable(true);
            }
        }, 10000);

        // A null orderId is sent as an empty string.
        if (orderId == null) {
            orderId = "";
        }
        // The request runs on the io scheduler and its callbacks on the main thread, so the
        // dialogs and toasts below are touched only on the UI thread.
        MyHttp.with(ApiService.class).OrderSubmit(PayDialog.orderId, price, PayDialog.realAmount, payChannel, PayDialog.couponIDList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResPay>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(activity, "订单提交失败,请重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(final ResPay response) {
                        try {
                            dialog.dismiss();
                            // Status 0 means the order was accepted. The payment screen opens and
                            // the sheet closes only if the 10-second timer has not fired. Any
                            // other status shows the server message.
                            if (response.getStatus() == 0) {
                                if (!isTimeOut) {
                                    startPay(activity, payChannel, response.getData());
                                    dismiss();
                                }
                            } else {
                                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Pays a created order: channel 0 WeChat with the JSON pay order, 1 Alipay with the order string.
     */
    public static void startPay(Activity activity, int payChannel, String data) {
        // Channels other than 0 and 1 match neither branch, so nothing is started.
        if (payChannel == 0) {
            startWX(activity, data);
        } else if (payChannel == 1) {
            startZFB(activity, data);
        }
    }

    private static void startZFB(Activity activity, String data) {
        Intent intent=new Intent(activity, PayZFBActivity.class);
        intent.putExtra("orderInfo",data);
        activity.startActivity(intent);
    }

    /**
     * 微信支付处理
     *
     * @param data
     */
    private static void startWX(Activity activity, String data) {
        Map<String,String> map=new HashMap<>();
        // The data is parsed as a flat map. The six keys read below are passed on as camel-case
        // extras, and a key missing from the JSON gives a null extra.
        Map<String,String> params=new Gson().fromJson(data,map.getClass());
        Intent intent = new Intent(activity, PayWXActivity.class);
        intent.putExtra("appId", params.get("appid"));
        intent.putExtra("partnerId", params.get("partnerid"));
        intent.putExtra("prepayId", params.get("prepayid"));
        intent.putExtra("nonceStr", params.get("noncestr"));
        intent.putExtra("timeStamp", params.get("timestamp"));
        intent.putExtra("sign", params.get("sign"));
        activity.startActivity(intent);
    }

    /**
     * Dismisses without posting the close event that the close button sends.
     */
    public void closeAction(View paramView) {
        dismiss();
    }
}
