// Stand-in for BaseReq of the WeChat open SDK (billing, not rebuilt): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** Whether the request holds all it needs to be sent. */
    public abstract boolean checkArgs();
}
