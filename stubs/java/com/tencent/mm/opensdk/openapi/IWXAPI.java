// Stand-in for IWXAPI of the WeChat open SDK (billing, not rebuilt): sends requests to WeChat and reads the
// answers that WeChat brings back in an Intent.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** False when the request lacks what it needs; else it went to WeChat, whose answer comes as an Intent. */
    boolean sendReq(BaseReq req);

    /** Hands the answer in intent to handler; false when intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
