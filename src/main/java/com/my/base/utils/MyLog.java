/*
 * Passes info and error messages with their tag straight to android.util.Log.
 */
package com.my.base.utils;

import android.util.Log;

public class MyLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
