/*
 * An activity version of the payment menu that submits the order with OkHttp as a form post and
 * opens the Alipay screen on success. onCreate copies orderId, productCodes, price and token from
 * the intent into static fields. The channel buttons set payType and call wxSubmit. Its background
 * callback is posted back to the main thread through hand before wx parses the reply. The activity
 * finishes after any parsed reply, on close, or through closeAction.
 */
package com.my.pay;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.my.pay.zfb.PayZFBActivity;

import java.io.IOException;

import net.sourceforge.simcpux.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付弹出框
 */
public class PayMenuActivity extends Activity implements View.OnClickListener {

    /**
     * These fields are static, so they keep the last intent's values across instances.
     */
    public static String productCodes;
    public static String price;
    public static String token;
    public static String orderId;
    protected ImageView close;
    protected ImageView zhifubao;
    protected ImageView weixin;
    protected FrameLayout menu;
    /**
     * Server codes are "1" for the weixin button and "2" for the zhifubao button, the opposite
     * pairing to PayDialog's channel numbers.
     */
    private String payType = "1";
    private int height;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    private Handler hand=new Handler();

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.act_pay_menu);
        //获取屏幕的高度
        height = getWindowManager().getDefaultDisplay().getHeight();
        // Missing extras leave these fields null. wxSubmit sends a null orderId or productCodes as
        // an empty string, but not a null price or token.
        orderId=getIntent().getStringExtra("orderId");
        productCodes=getIntent().getStringExtra("productCodes");
        price=getIntent().getStringExtra("price");
        token=getIntent().getStringExtra("token");
        initView();
    }

    @Override
    public void onClick(View paramView) {
        if (paramView.getId() == R.id.zhifubao) {
            payType = "2";
            wxSubmit(productCodes,price,payType,token);
        } else if (paramView.getId() == R.id.weixin) {
            payType = "1";
            wxSubmit(productCodes,price,payType,token);
        } else if (paramView.getId() == R.id.close) {
            finish();
        }
    }

    private void initView() {
        zhifubao = (ImageView) findViewById(R.id.zhifubao);
        zhifubao.setOnClickListener(this);
        weixin = (ImageView) findViewById(R.id.weixin);
        weixin.setOnClickListener(this);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        menu = (FrameLayout) findViewById(R.id.menu);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(menu,"translationY",500F, 0.0F);
        objectAnimator.setDuration(300l);
        objectAnimator.start();
    }

    //处理下单接口返回的数据
    public void wx(String data) {
        // Removes every backslash and the quotes around nested objects, so an object sent as an
        // escaped string parses as an object. For example, a data field holding the string
        // "{\"a\":1}" ends up holding the object {"a":1}. Backslashes in any other text are
        // removed as well.
        String result =data.replace("\\","").replace("\"{","{").replace("}\"","}");
        Gson gson=new Gson();
        Log.i("jsonmy",result);
        BeanPay bean=gson.fromJson(result,BeanPay.class);
        // Status 0 is success. For payType "2" the parsed bean is passed to PayZFBActivity as an
        // intent extra.
        if (bean.getStatus()==0){
            if ("1".equals(payType)) {

            }else if ("2".equals(payType)){
                Intent intent=new Intent(PayMenuActivity.this,PayZFBActivity.class);
                intent.putExtra("bean",bean);
                PayMenuActivity.this.startActivity(intent);
            }
        }else{
            Toast.makeText(this, "订单提交失败"+bean.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The activity finishes whatever the status, so the menu closes after a single parsed
        // reply.
        finish();
    }
    /**
     * 支付
     * @param productCodes
     * @param price
     * @param payType
     * @param token
     */
    public void wxSubmit(String productCodes,String price,String payType,String token) {
        // The dialog is not cancelable, so the user waits until the callback dismisses it on
        // failure or on a response.
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage("正在提交订单...");
        dialog.setCancelable(false);
        dialog.show();
        // Null values are sent as empty strings.
        if(orderId==null){
            orderId="";
        }
        if(productCodes==null){
            productCodes="";
        }

        OkHttpClient mOkHttpClient = new OkHttpClient();
        JSONObject json=new JSONObject();
        try {
            json.put("orderId",orderId);
            json.put("productCodes",productCodes);
            json.put("price",price);
            json.put("reqPayType",payType);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // These four values are posted as form fields to the host string resource followed by the
        // pay path.
        FormBody formBody = new FormBody.Builder()
                .add("orderId",orderId)
                .add("productCodes",productCodes)
                .add("price",price)
                .add("reqPayType",payType)
                .build();
        final Request request  = new Request.Builder()
                .post(formBody)
                .url(getString(R.string.host) + "appFrontEnd/v1/ecommerce/pay")
                .build();
        final Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own threads and invokes these callbacks there.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 回调在后台线程，对话框和提示需切回主线程
                PayMenuActivity.this.hand.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "订单提交失败,请重试", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the callback thread, before posting, because reading it
                // is I/O and a body can be consumed only once.
                final String result=response.body().string();
                PayMenuActivity.this.hand.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            // Only 2xx replies reach wx; any other status shows the retry toast.
                            if (response.isSuccessful()) {
                                Log.i("PayDialog", "isSuccessful:");
                                wx(result);
                            } else {
                                Log.i("PayDialog", "errer:" + response.message());
                                Toast.makeText(getApplicationContext(), "订单提交失败,请重试", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * A click handler that finishes the activity the same way as the close button.
     */
    public void closeAction(View paramView) {
        finish();
    }

}
