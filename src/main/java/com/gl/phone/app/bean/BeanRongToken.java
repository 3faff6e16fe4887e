package com.gl.phone.app.bean;

/**
 * The chat token of the user; also cached as JSON in SharedPreferences.
 */
public class BeanRongToken {
    private int status;
    private Data data;

    public int getStatus() { return status; }

    public Data getData() { return data; }

    public static class Data {
        private String token;

        public String getToken() { return token; }
    }
}
