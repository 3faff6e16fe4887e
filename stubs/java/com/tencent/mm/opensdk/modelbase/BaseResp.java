// Stand-in for BaseResp of the WeChat open SDK (billing, not rebuilt): WeChat's answer to a request; errCode 0
// means done, -2 that the user cancelled.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
}
