/*
 * Keeps links whose URL starts with http inside the web view and hands every other scheme to the
 * system as an intent. It logs each load request and each finished page.
 */
package com.my.base.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URISyntaxException;

public class MyWebViewClient extends WebViewClient {

    Context con;
    public MyWebViewClient(Context context) {
        this.con=context;
    }

    /**
     *  截获js的链接点击事件
     *  return true 拦截
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("MyWebView","shouldOverrideUrlLoading:"+url);
        // Any URL starting with http, including https, returns false, so the web view loads it
        // itself.
        if (url.startsWith("http")){
            return false;
        }else{
            return sendIntent(url);
        }
    }
    /**
     * 页面加载结束
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("MyWebView","onPageFinished:"+url);
        super.onPageFinished(view, url);
    }

    /**
     * Parses the URL as an intent URI. A parse failure leaves the intent null, and the method then
     * returns false.
     */
    public  boolean sendIntent(String url){
        try {
            Intent intent = null;
            //intent scheme URL的解析
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (intent!= null) {
                // Adding CATEGORY_BROWSABLE and clearing the component and selector means only
                // activities that accept browsable links can be matched, never a specific
                // component named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                con.startActivity(intent);
                // Handed to another app, so the web view does not load it too.
                return true;
            }

        } catch (ActivityNotFoundException e) {
            //未安裝相關App
        }catch (Exception e) {
        }
        // Reached when parsing fails or startActivity throws, including when no app can handle the
        // intent. Returning false lets the web view try the URL itself.
        return false;

    }

}
