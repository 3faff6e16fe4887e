/*
 * Holds the balance answer: status and message at the top, with the balance nested under data.
 */
package com.gl.phone.app.response;

/**
 * The user's account balance, in yuan.
 */
public class ResBalance {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        /**
         * Boxed, so it is null when the answer has no balance.
         */
        private Double accountBalance;

        public Double getAccountBalance() { return accountBalance; }
    }
}
