/*
 * Opens a URL in an in-app web view. open packs the title and URL into intent extras, and onCreate
 * reads them back, puts the title in the bar, attaches the client, chrome client, download
 * listener and script bridge to the web view, and only then loads the URL. The web view is kept in
 * a field so that onDestroy can destroy it.
 */
package com.my.base.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.base.R;
import com.my.base.view.webview.MyDownloadListener;
import com.my.base.view.webview.MyRunJavaScript;
import com.my.base.view.webview.MyWebChromeClient;
import com.my.base.view.webview.MyWebView;
import com.my.base.view.webview.MyWebViewClient;

/**
 * The in-app browser. An empty title is replaced by the page's own title once it loads. Pages
 * reach MyRunJavaScript as window.android.
 */
public class MyBrowserActivity extends Activity {

    private MyWebView webView;

    /**
     * Starts the screen from any Context. A null title or URL is passed on as a null extra.
     */
    public static void open(Context context, String title, String url) {
        Intent intent = new Intent(context, MyBrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_act_browser);
        String title = getIntent().getStringExtra("title");
        // The title view is the one inside the MyTopBar.
        TextView titleView = (TextView) findViewById(R.id.base_top_bar_title);
        titleView.setText(title);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.base_browser_progress);
        webView = (MyWebView) findViewById(R.id.base_browser_web);
        webView.setWebViewClient(new MyWebViewClient(this));
        // The chrome client gets the progress bar, the title view and the title that was asked
        // for.
        webView.setWebChromeClient(new MyWebChromeClient(this, webView, progressBar, titleView, title));
        webView.setDownloadListener(new MyDownloadListener(this));
        webView.addJavascriptInterface(new MyRunJavaScript(this), "android");
        // Loading comes last, after every listener and the bridge are attached, so the first page
        // already has all of them.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy, while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
