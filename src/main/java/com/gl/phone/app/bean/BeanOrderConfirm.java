package com.gl.phone.app.bean;

/**
 * The created order: its batch number and amounts (hundredths of a yuan, as strings).
 */
public class BeanOrderConfirm {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private String batchNo;
        private String initAmount;
        private String realAmount;

        public String getBatchNo() { return batchNo; }

        public String getInitAmount() { return initAmount; }

        public String getRealAmount() { return realAmount; }
    }
}
