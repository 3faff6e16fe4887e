package com.my.pay;

/**
 * The answer of paying an order: data is what the chosen channel's SDK takes (WeChat: a JSON object with
 * appid, partnerid, prepayid, noncestr, timestamp, sign; Alipay: the order info string).
 */
public class ResPay {
    private int status;
    private String message;
    private String data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public String getData() { return data; }
}
