/*
 * A chrome client for the X5 web view that drives a progress bar, fills a title view from the page
 * title unless a fixed title was given, and handles full-screen custom views. Full screen works
 * through the customView, fullscreenContainer and customViewCallback fields. Showing adds a black,
 * touch-swallowing holder to the activity's decor view, hides the status bar and forces landscape.
 * Hiding removes the holder, shows the status bar, notifies the callback and forces portrait.
 */
package com.my.base.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 *  进度条和自定义全屏的 chromeClient.
 */
public class MyWebChromeClient extends WebChromeClient {

  private Activity activity;
  private FrameLayout fullscreenContainer;
  private IX5WebChromeClient.CustomViewCallback customViewCallback;
  private View customView;
  /**
   * Set once the bar has been collapsed, so later 100% reports do not schedule another hide.
   */
  boolean progressBarBoo = false;

  private MyWebView webView;
  private ProgressBar progressBar;  //进度条

  private TextView titleView;
  private String title;
  /**
   * Without a title argument the title field stays null, so onReceivedTitle copies every page
   * title.
   */
  public MyWebChromeClient(Activity activity,MyWebView myWebView,ProgressBar progressBar,final TextView titleView){
    this.activity = activity;
    this.webView=myWebView;
    this.progressBar=progressBar;
    this.titleView=titleView;
  }
  public MyWebChromeClient(Activity activity, MyWebView myWebView, ProgressBar progressBar, final TextView titleView, String title){
    this.activity = activity;
    this.webView=myWebView;
    this.progressBar=progressBar;
    this.titleView=titleView;
    this.title=title;
  }
  /**
   * Consumes every touch so taps do not reach the views behind the full-screen content.
   */
  static class FullscreenHolder extends FrameLayout {
    public FullscreenHolder(Context ctx) {
      super(ctx);
      setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
      return true;
    }
  }
  @Override
  public void onProgressChanged(WebView webView, int newProgress) {
    super.onProgressChanged(webView, newProgress);
    if (progressBar != null) {
      if (newProgress < 100) {
        progressBar.setProgress(newProgress);//当页面加载完毕前，设置进度条的值来随着页面的加载速度滚动进度条
      } else {
        // The height is zeroed at once, and the view is set to GONE two seconds later through a
        // Handler on the calling thread's looper.
        if (!progressBarBoo) {
          //当页面加载完毕，就让进度条隐藏
          progressBar.getLayoutParams().height = 0;

          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              progressBar.setVisibility(View.GONE);
            }
          }, 2000);
          progressBarBoo = true;
        }
      }
    }
  }

  @Override
  public void onReceivedTitle(WebView view, String titles) {
    super.onReceivedTitle(view, titles);
    // A non-empty title passed to the constructor wins over page titles. titleView must be
    // non-null whenever no title was given.
    if (title==null||"".equals(title)) {
      titleView.setText(titles);
    }
  }

  //声明自定义常量
  protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

  @Override
  public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    showCustomView(view,callback);
  }

  @Override
  public void onHideCustomView() {
    hideCustomView();
  }

  //显示自定义的全屏页面
  private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    // Only one custom view is shown at a time. A second request is refused by telling its callback
    // at once that it is hidden.
    if (customView != null) {
      callback.onCustomViewHidden();
      return;
    }
    activity.getWindow().getDecorView();
    FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
    fullscreenContainer = new FullscreenHolder(activity);
    decor.setBackgroundColor(Color.BLACK);
    // The content view fills the holder, and the holder fills the decor view, both with
    // MATCH_PARENT.
    fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
    decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
    customView = view;
    setStatusBarVisibility(false);
    // The callback is kept so that hideCustomView can notify it later.
    customViewCallback = callback;

    //设置为横屏
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  //退出全屏显示自定义的页面
  private void hideCustomView() {
    // A hide without a prior show is ignored.
    if (customView == null) {
      return;
    }

    setStatusBarVisibility(true);
    FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
    decor.removeView(fullscreenContainer);
    decor.setBackgroundColor(Color.BLACK);
    fullscreenContainer = null;
    customView = null;
    customViewCallback.onCustomViewHidden();
    webView.setVisibility(View.VISIBLE);

    // Orientation is forced to portrait, not restored to what it was before full screen.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @SuppressLint("InlinedApi")
  private void setStatusBarVisibility(boolean visible) {
    // FLAG_FULLSCREEN is passed as the mask, so only that bit changes. A value of 0 clears it and
    // shows the status bar, and the flag itself hides the status bar.
    int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
    activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
