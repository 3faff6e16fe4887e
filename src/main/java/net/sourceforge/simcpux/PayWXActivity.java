package net.sourceforge.simcpux;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.pay.event.EventPayPlugin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付: sends a pay request built from the extras that PayDialog.startWX puts, takes WeChat's answer in
 * onNewIntent, posts the outcome as an EventPayPlugin ("0" when paid, else WeChat's errCode), opens the
 * pay-success page when paid, and closes.
 */
public class PayWXActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PayReq req = new PayReq();
        req.appId = intent.getStringExtra("appId");
        req.partnerId = intent.getStringExtra("partnerId");
        req.prepayId = intent.getStringExtra("prepayId");
        req.nonceStr = intent.getStringExtra("nonceStr");
        req.timeStamp = intent.getStringExtra("timeStamp");
        req.sign = intent.getStringExtra("sign");
        api = WXAPIFactory.createWXAPI(this, req.appId);
        if (!api.sendReq(req)) {
            // A request missing a field never reaches WeChat: -1 reports it unpaid.
            done(-1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        done(resp.errCode);
    }

    private void done(int errCode) {
        EventBus.getDefault().post(new EventPayPlugin(String.valueOf(errCode)));
        if (errCode == 0) {
            // By name: the pay module does not depend on the app's package.
            Intent intent = new Intent();
            intent.setClassName(this, "com.gl.phone.app.act.OrderPaySuccessActivity");
            startActivity(intent);
        }
        finish();
    }
}
