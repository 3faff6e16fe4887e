/*
 * Runs once at process start. It sets up the shared HTTP helper with the saved auth token as a
 * header, then push, then the IM client with a custom product message type and read receipts.
 */
package com.gl.phone.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.gl.phone.app.im.ProductMessage;
import com.gl.phone.app.im.ProductMessageItemProvider;
import com.gl.phone.app.utils.SPUtils;
import com.my.base.http.MyHttp;

import io.rong.imkit.RongIM;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MyHttp.init(this);

        // The token is read only here, so a token saved later in the session is not picked up by
        // this line.
        MyHttp.addHeader("Authorization", SPUtils.getInstance(this).getString("token", ""));

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);//极光

        RongIM.init(this);//融云
        // If registration throws, only a stack trace is printed and the read-receipt setup below
        // is skipped.
        try {
            //注册商品自定义消息类型
            RongIMClient.registerMessageType(ProductMessage.class);
            RongIM.getInstance().registerMessageTemplate(new ProductMessageItemProvider());

            Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.CUSTOMER_SERVICE, Conversation.ConversationType.DISCUSSION};
            RongIM.getInstance().setReadReceiptConversationTypeList(types);
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }
    }

}
