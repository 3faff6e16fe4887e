/*
 * Shows a message as a short Android toast on the given context, so it must be called on a thread
 * with a Looper.
 */
package com.my.base.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
