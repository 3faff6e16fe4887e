package com.my.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display strings for epoch-millisecond times.
 */
public class MyDate {

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Day only, e.g. 2020.03.01; used for coupon validity.
     */
    public static String getDate1(long time) {
        return format(time, "yyyy.MM.dd");
    }

    /**
     * Day and time, e.g. 2020-03-01 14:05:09; used for orders.
     */
    public static String getTime2(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Now, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDate() {
        return getTime2(System.currentTimeMillis());
    }
}
