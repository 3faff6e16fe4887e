package com.gl.phone.app;

import android.content.Context;

import com.my.base.http.MyHttp;

/**
 * 配置Okhttp网络咨询参数
 */
public class HttpConfig
{

    /**
     * Adds one constant name/value header pair through MyHttp.
     */
    public static void init(Context context)
    {
        MyHttp.addHeader("name", "value");
    }

}
