/*
 * Opens a customer-service chat through RongIM, using the token and user profile that SPUtils has
 * stored. Each entry point reads the saved token first and goes no further when none is stored.
 * The RongIM connect call then runs asynchronously, and the chat work happens only inside its
 * onSuccess callback. The two strat overloads open the chat screen with the stored user's nickname
 * and username. The longer overload also attaches a product card, both as metadata and as a sent
 * message. connect only opens the connection, reports the outcome with a toast, and on success
 * posts an EventImConSucess on the default EventBus.
 */
package com.gl.phone.app.utils;

import android.app.Activity;

import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanRongToken;
import com.gl.phone.app.event.EventImConSucess;
import com.gl.phone.app.im.ProductMessage;
import com.google.gson.JsonObject;
import com.my.base.utils.MyLog;
import com.my.base.utils.MyToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * im 客服工具
 */

public class ImUtils {

    /**
     * 客服入口
     *
     * @param act
     */
    public static void strat(final Activity act) {
        final BeanRongToken beanRongToken = SPUtils.getInstance(act).getBeanRongToken();
        final BeanLogin beanLogin = SPUtils.getInstance(act).getUser();
        // With no stored token this overload returns without telling the user, unlike the product
        // overload, which shows a toast.
        if (beanRongToken == null) {
            return;
        }
        RongIM.connect(beanRongToken.getData().getToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                // The user profile is read before connecting but used only here, once the
                // connection has succeeded; the referrer value is passed through as written.
                CSCustomServiceInfo.Builder csBuilder = new CSCustomServiceInfo.Builder().nickName(beanLogin.getUser().getNickname()).name(beanLogin.getUser().getUsername()).referrer("10001");
                CSCustomServiceInfo csInfo = csBuilder.build();
                RongIM.getInstance().startCustomerServiceChat(act, "service", "在线客服", csInfo);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }


    /**
     * 客服入口
     *
     * @param act
     */
    public static void strat(final Activity act, final String title, final String content, final String url, final String remoteurl) {
        final BeanRongToken beanRongToken = SPUtils.getInstance(act).getBeanRongToken();
        final BeanLogin beanLogin = SPUtils.getInstance(act).getUser();
        if (beanRongToken == null) {
            MyToast.show(act, "请先登录");
            return;
        }

        // The four product fields are gathered into a JSON object, then serialised to a string so
        // that the string can be stored as a single property value below.
        JsonObject productInfo = new JsonObject();
        productInfo.addProperty("title", title);
        productInfo.addProperty("content", content);
        productInfo.addProperty("url", url);
        productInfo.addProperty("remoteurl", remoteurl);
        String messageinfo = productInfo.toString();
        MyLog.i("wokao", messageinfo);

        final JsonObject defineInfo = new JsonObject();
        // The product JSON is nested as a string value, so defineInfo.toString() yields an object
        // whose one field holds escaped JSON text rather than a nested object.
        defineInfo.addProperty("JX:ProductInfo", messageinfo);

        RongIM.connect(beanRongToken.getData().getToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                CSCustomServiceInfo.Builder csBuilder = new CSCustomServiceInfo.Builder().nickName(beanLogin.getUser()
                        .getNickname()).name(beanLogin.getUser().getUsername()).define(defineInfo.toString()).referrer("10001");
                CSCustomServiceInfo csInfo = csBuilder.build();
                RongIM.getInstance().startCustomerServiceChat(act, "service", "在线客服", csInfo);
                // The same four values are also sent as a ProductMessage into the customer-service
                // conversation with target "service", after the chat screen has been started; the
                // send result is only logged.
                ProductMessage productMessage = new ProductMessage(title, content, url, remoteurl);
                Message message = Message.obtain("service",
                        Conversation.ConversationType.CUSTOMER_SERVICE, productMessage);
                RongIM.getInstance().sendMessage(message, "pushContent", "pushData", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        //发送失败
                        MyLog.i("ImUtils", "errorCode:" + errorCode.getMessage());

                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        //发送成功
                        MyLog.i("ImUtils", "onSuccess:" + integer);

                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * 客服入口
     *
     * @param act
     */
    public static void connect(final Activity act) {
        final BeanRongToken beanRongToken = SPUtils.getInstance(act).getBeanRongToken();
        SPUtils.getInstance(act).getUser();
        if (beanRongToken == null) {
            return;
        }
        RongIM.connect(beanRongToken.getData().getToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {
                MyToast.show(act,"客服连接成功");
                EventBus.getDefault().post(new EventImConSucess());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only onError reports failure; a token rejected through onTokenIncorrect produces
                // no toast.
                MyToast.show(act,"客服连接失败");
            }
        });
    }
}
