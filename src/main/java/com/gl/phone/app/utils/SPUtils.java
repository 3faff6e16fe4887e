/*
 * Wraps one SharedPreferences file named "config" in a process-wide singleton, offering typed
 * get/put helpers and JSON storage for several app beans. Each put writes through the single
 * shared Editor and then calls apply, so reads see the value at once while the disk write happens
 * in the background. The bean getters read the JSON string under a fixed key and decode it with a
 * fresh Gson, returning null when the key is absent. The bean setters encode with Gson and store
 * the result under that same key.
 */
package com.gl.phone.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gl.phone.app.bean.BeanClassify;
import com.gl.phone.app.bean.BeanIndex;
import com.gl.phone.app.bean.BeanLogin;
import com.gl.phone.app.bean.BeanRongToken;
import com.google.gson.Gson;

/**
 * SharedPreferences 工具类
 */
public class SPUtils {
    private static SPUtils instance;
    /**
     * The preferences and editor are static and are assigned in the constructor, so they hold
     * values only after getInstance has run at least once.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    final static String SP_NAME = "config";

    private SPUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Double-checked locking creates the instance once. The first caller's application context is
     * used, and contexts passed on later calls are ignored.
     */
    public static SPUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void remove(String k) {
        editor.remove(k);
        editor.apply();
    }

    public boolean contains(String k) {
        return sharedPreferences.contains(k);
    }

    public void clear() {
        // Removes every key in the config file, including the stored user, token, classify and
        // index JSON.
        editor.clear().apply();
    }

    public void putInt(String k, int v) {
        editor.putInt(k, v);
        editor.apply();
    }

    /**
     * The second argument is the default returned when the key is missing; the other primitive and
     * string getters follow the same pattern.
     */
    public int getInt(String k, int v) {
        return sharedPreferences.getInt(k, v);
    }

    public void putLong(String k, Long v) {
        editor.putLong(k, v);
        editor.apply();
    }

    public long getLong(String k, long v) {
        return sharedPreferences.getLong(k, v);
    }


    public void putBoolean(String k, Boolean v) {
        editor.putBoolean(k, v);
        editor.apply();
    }

    public boolean getBoolean(String k, boolean v) {
        return sharedPreferences.getBoolean(k, v);
    }

    public void putString(String k, String v) {
        editor.putString(k, v);
        editor.apply();
    }

    public String getString(String k, String s) {
        return sharedPreferences.getString(k, s);
    }

    /**
     * 获取用户
     *
     * @return
     */
    public BeanLogin getUser() {
        String putUser = getString("putUser", null);
        if (putUser != null) {
            Gson gson = new Gson();
            BeanLogin beanLogin = gson.fromJson(putUser, BeanLogin.class);
            return beanLogin;
        }
        return null;
    }

    /**
     * 登录检查
     *
     * @return
     */
    public boolean isLogin() {
        // Decodes the same way as getUser; the result is true only when a "putUser" string exists
        // and Gson turns it into a non-null BeanLogin.
        String putUser = getString("putUser", null);
        if (putUser != null) {
            Gson gson = new Gson();
            BeanLogin beanLogin = gson.fromJson(putUser, BeanLogin.class);
            return beanLogin != null;
        }
        return false;
    }

    /**
     * 存储用户
     *
     * @param beanLogin
     */
    public void putUser(BeanLogin beanLogin) {
        // Passing null clears the stored user, so afterwards isLogin returns false and getUser
        // returns null.
        if (beanLogin == null) {
            editor.remove("putUser");
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(beanLogin);
            editor.putString("putUser", json);
        }
        editor.apply();
    }

    /**
     * RongToken
     *
     * @return
     */
    public BeanRongToken getBeanRongToken() {
        String putBeanRongToken = getString("putBeanRongToken", null);
        if (putBeanRongToken != null) {
            Gson gson = new Gson();
            BeanRongToken beanRongToken = gson.fromJson(putBeanRongToken, BeanRongToken.class);
            return beanRongToken;
        }
        return null;
    }

    /**
     * 存储RongToken
     *
     * @param beanRongToken
     */
    public void putBeanRongToken(BeanRongToken beanRongToken) {
        // Unlike putUser there is no null branch; whatever Gson produces for the argument is
        // stored under "putBeanRongToken", which ImUtils reads back in order to connect.
        Gson gson = new Gson();
        String json = gson.toJson(beanRongToken);
        editor.putString("putBeanRongToken", json);
        editor.apply();
    }


    /**
     * 获取页面分类 putType
     *
     * @return
     */
    public BeanClassify getType() {
        String putType = getString("putType", null);
        if (putType != null) {
            Gson gson = new Gson();
            BeanClassify beanClassify = gson.fromJson(putType, BeanClassify.class);
            return beanClassify;
        }
        return null;
    }

    /**
     * 存储页面分类 putType
     *
     * @param beanClassify
     */
    public void putType(BeanClassify beanClassify) {
        Gson gson = new Gson();
        String json = gson.toJson(beanClassify);
        editor.putString("putType", json);
        editor.apply();
    }
    /**
     * 获取首页面
     *
     */
    public BeanIndex getBeanIndex() {
        // The key here is "BeanIndex", without the put prefix that the other bean keys use.
        String beanIndex = getString("BeanIndex", null);
        if (beanIndex != null) {
            Gson gson = new Gson();
            BeanIndex type = gson.fromJson(beanIndex, BeanIndex.class);
            return type;
        }
        return null;
    }

    /**
     * 存储首页面
     *
     * @param beanIndex
     */
    public void putBeanIndex(BeanIndex beanIndex) {
        Gson gson = new Gson();
        String json = gson.toJson(beanIndex);
        editor.putString("BeanIndex", json);
        editor.apply();
    }
}
