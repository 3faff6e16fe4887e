/*
 * A bridge object whose @JavascriptInterface methods are called by page scripts. Product
 * selections become events on the default EventBus, pay requests open the payment flow, and the
 * token and login state are read through SPUtils. The constructor casts its context to Activity,
 * so it must be given an Activity.
 */
package com.my.base.view.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.gl.phone.app.utils.SPUtils;
import com.google.gson.Gson;
import com.my.base.act.MyBrowserActivity;
import com.my.base.event.EventProduct;
import com.my.pay.PayDialog;

import org.greenrobot.eventbus.EventBus;

public class MyRunJavaScript {

  private Activity context;

  public MyRunJavaScript(Context context) {
    this.context = (Activity) context;
  }

    /**
     * H5 选择商品信息
     */
  @JavascriptInterface
  public void product(final String json){
    // Bridge calls arrive off the main thread, so parsing and posting are moved to the UI thread,
    // and subscribers receive the event there.
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Gson gson=new Gson();
        EventProduct bean=gson.fromJson(json,EventProduct.class);
        EventBus.getDefault().post(bean);
      }
    });
  }

  @JavascriptInterface
  public void showTourMainpage(){
  }

  /**
   * H5 获取用户唯一标示token
   * @return 返回token以回调
   */
  @JavascriptInterface
  public String getToken(){
    // Returns an empty string when no token is stored.
    return SPUtils.getInstance(context).getString("token", "");
  }


  /**
   * H5 创建订单后
   */
  @JavascriptInterface
  public void pay(final int payChannel, final String orderInfo){
    // payChannel follows PayDialog.startPay: 0 and 1 start a payment, and any other value does
    // nothing.
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        PayDialog.startPay(context, payChannel, orderInfo);
      }
    });
  }

  /**
   * H5 广告图片
   * @param content
   * @param link 跳转链接
   */
  @JavascriptInterface
  public void onClickAdsImage(String content, String link){
    MyBrowserActivity.open(context, content, link);
  }

    /**
     * H5 判断是否登录
     * 成功返回true
     */
  @JavascriptInterface
  public boolean isLogin(){
    return SPUtils.getInstance(context).isLogin();
  }
}
