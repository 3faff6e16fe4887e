/*
 * Stand-in for the JPush SDK, which can't be had here: there is no push server, so no message ever arrives; init
 * gives this install its registration id, made once and kept in SharedPreferences.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;

    /**
     * With debug mode on, init logs the registration id.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Makes the registration id on the first call; later calls keep it.
     */
    public static void init(Context context) {
        SharedPreferences sp = preferences(context);
        if (!sp.contains(KEY_REGISTRATION_ID)) {
            sp.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        if (debugMode) {
            Log.d(TAG, "registration id " + sp.getString(KEY_REGISTRATION_ID, ""));
        }
    }

    /**
     * The registration id; "" before the first init.
     */
    public static String getRegistrationID(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
