/*
 * An AlertDialog whose window has no dimming behind it, an empty bitmap background and full-screen
 * sizes set in its attributes, so that a custom layout can cover the screen.
 */
package com.my.base.view.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.WindowManager;

public class SystemAlert extends AlertDialog {

	private Window mWindow;

	public SystemAlert(Context context) {
		super(context);
		// The window is available once the super constructor returns, so it can be configured
		// here.
		mWindow = this.getWindow();

		// 设置让Dialog的背景变透明，否则我们自定义的布局就不见了
		mWindow.setDimAmount(0.0f);
		mWindow.setBackgroundDrawable(new BitmapDrawable());

		android.view.WindowManager.LayoutParams attr = mWindow.getAttributes();
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		attr.height = WindowManager.LayoutParams.MATCH_PARENT;
	}
}
