package com.my.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class MyApk {

    /**
     * The installed versionName, or "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
