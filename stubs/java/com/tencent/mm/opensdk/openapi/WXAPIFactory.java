// Stand-in for WXAPIFactory of the WeChat open SDK (billing, not rebuilt), written from the app's calls. WeChat
// can't be had: the IWXAPI made here answers each sent request at once as if the user cancelled it in WeChat
// (errCode -2). Like WeChat, it brings the answer back by starting the sending Activity again with an Intent
// (FLAG_ACTIVITY_SINGLE_TOP, so it arrives in onNewIntent), which handleIntent reads.
// Test switch: WXAPIFactory.paid. Only code among the tests may set it to true; then requests answer errCode 0
// (paid). Nothing in main code sets it; it starts false.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    /** Set only by tests: the payer pays. */
    public static boolean paid;

    private static final String ERR_CODE = "wxapi_resp_errcode";

    /** context is the Activity that sends the requests and is started again with the answers. */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!req.checkArgs()) {
                    return false;
                }
                Intent answer = new Intent(context, context.getClass());
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                answer.putExtra(ERR_CODE, paid ? 0 : -2);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
