// Stand-in for IWXAPIEventHandler of the WeChat open SDK (billing, not rebuilt): takes WeChat's answers.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
