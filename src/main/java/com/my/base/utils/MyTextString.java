package com.my.base.utils;

import java.util.regex.Pattern;

public class MyTextString {

    /**
     * A mainland mobile number: eleven digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * true when the string holds a value: not null, not empty and not the text "null".
     */
    public static boolean checkStr(String str) {
        return str != null && !"".equals(str) && !"null".equals(str);
    }

    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
