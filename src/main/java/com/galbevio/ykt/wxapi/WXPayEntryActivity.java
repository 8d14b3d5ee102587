/*
 * Receives WeChat Pay results and passes them to the rest of the app. onCreate and onNewIntent
 * hand the incoming intent to the shared IWXAPI, which calls onResp. For pay responses, onResp
 * posts a WechatPayFinishEvent on the bus with OK, CANCEL or FAIL, shows a matching toast and
 * finishes the activity. Responses of any other type are only logged and leave the activity open.
 */
package com.galbevio.ykt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.events.WechatPayFinishEvent;
import com.galbevio.ykt.ui.BootstrapActivity;
import com.galbevio.ykt.util.Toaster;

import timber.log.Timber;

public class WXPayEntryActivity extends BootstrapActivity implements IWXAPIEventHandler {
    /**
     * Used only by the Log.i call in onResp; the other methods log through Timber.
     */
    private static final String TAG = "NinjaWXPayEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.e("onCreate");
        setContentView(R.layout.pay_result);
        api = BootstrapApplication.getInstance().getWechatApi();
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.e("onNewIntent");
        // setIntent makes later getIntent calls return this intent rather than the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Only COMMAND_PAY_BY_WX responses are handled.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
                bus.post(new WechatPayFinishEvent(WechatPayFinishEvent.PayResult.CANCEL));
                Toaster.showShort(this, getString(R.string.pay_cancel));
            } else if(resp.errCode==BaseResp.ErrCode.ERR_OK){
                bus.post(new WechatPayFinishEvent(WechatPayFinishEvent.PayResult.OK));
                Toaster.showShort(this, getString(R.string.pay_ok));
            } else {
                bus.post(new WechatPayFinishEvent(WechatPayFinishEvent.PayResult.FAIL));
                Toaster.showShort(this, getString(R.string.pay_fail));
            }
            finish();
        }
    }
}
