/*
 * Handles WeChat SDK callbacks for sharing and login. onCreate and onNewIntent pass the incoming
 * intent to the shared IWXAPI, which calls back onReq or onResp on this activity. When the
 * launching intent carries REQUEST_FROM_AUTH_TAG, onCreate also sends a login request. A share
 * response shows a toast and closes the activity. A login response becomes an Intent holding a
 * result constant, plus the returned code on success, and is broadcast inside the app's package
 * under WECHAT_AUTH_FINISH_ACTION.
 */
package com.galbevio.ykt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.ui.BootstrapActivity;
import com.galbevio.ykt.util.Toaster;

import timber.log.Timber;

public class WXEntryActivity extends BootstrapActivity implements IWXAPIEventHandler {

    /**
     * Receivers of the login result must filter on this action, which onAuthFinish sets before
     * broadcasting.
     */
    public static final String WECHAT_AUTH_FINISH_ACTION = "WECHAT_AUTH_FINISH_ACTION";
    public static final String AUTH_RESULT_TAG = "AUTH_RESULT_TAG";
    /**
     * The AUTH_RESULT_* values travel under AUTH_RESULT_TAG; both a denial and a cancel map to
     * AUTH_RESULT_USER_CANCEL (-1).
     */
    public static final int AUTH_RESULT_OK = 0;
    public static final int AUTH_RESULT_FAILED = 1;
    public static final int AUTH_RESULT_USER_CANCEL = -1;
    public static final String AUTH_RESULT_CODE_TAG = "AUTH_RESULT_CODE_TAG";
    /**
     * onCreate checks only whether this extra is present, not its value, before starting a login
     * request.
     */
    public static final String REQUEST_FROM_AUTH_TAG = "REQUEST_FROM_AUTH_TAG";

    private IWXAPI api;

    String WECHAT_APP_ID = BootstrapApplication.getInstance().getResources().getString(R.string.WECHAT_APP_ID);

    // IWXAPIEventHandler
    @Override
    public void onReq(BaseReq req) {
        Timber.e("onReq %s", req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Timber.e("onResp %s", resp);

        Timber.e("onResp errCode%s", resp.errCode);
        Timber.e("onResp errStr%s", resp.errStr);
        Timber.e("onResp transaction%s", resp.transaction);
        Timber.e("onResp openId%s", resp.openId);
        // For share results, only ERR_OK and ERR_USER_CANCEL show a toast, and every branch
        // finishes the activity.
        if (resp instanceof SendMessageToWX.Resp) {//分享给好友或朋友圈的回调
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toaster.showShort(WXEntryActivity.this, R.string.SHARE_OK);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toaster.showShort(WXEntryActivity.this, R.string.USER_DENY);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if(resp instanceof SendAuth.Resp) {
            SendAuth.Resp response = (SendAuth.Resp) resp;

            // Example: ERR_OK broadcasts AUTH_RESULT_OK (0) with response.code under
            // AUTH_RESULT_CODE_TAG; any code other than ok, denied or cancel broadcasts
            // AUTH_RESULT_FAILED (1) with no code.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    onAuthFinish(new Intent().putExtra(AUTH_RESULT_TAG, AUTH_RESULT_USER_CANCEL));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    onAuthFinish(new Intent().putExtra(AUTH_RESULT_TAG, AUTH_RESULT_USER_CANCEL));
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    onAuthFinish(new Intent()
                            .putExtra(AUTH_RESULT_TAG, AUTH_RESULT_OK)
                            .putExtra(AUTH_RESULT_CODE_TAG, response.code));
                    break;
                default:
                    onAuthFinish(new Intent().putExtra(AUTH_RESULT_TAG, AUTH_RESULT_FAILED));
                    break;
            }
        } else {
            // Any other response type reports AUTH_RESULT_FAILED through setResult instead of a
            // broadcast, so only a caller that started this activity for a result sees it.
            setResult(Activity.RESULT_OK, new Intent().putExtra(AUTH_RESULT_TAG, AUTH_RESULT_FAILED));
            finish();
        }
    }

    // Delivers the auth result as a broadcast, then closes
    private void onAuthFinish(Intent result) {
        Timber.e("onAuthFinish");

        result.setAction(WECHAT_AUTH_FINISH_ACTION);
        // setPackage limits delivery to receivers in this app's own package.
        result.setPackage(getPackageName());
        sendBroadcast(result);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.e("onCreate");
        showProgress();

        api = BootstrapApplication.getInstance().getWechatApi();
        // The SDK reads the intent and, if it holds a WeChat message, calls onReq or onResp on
        // this handler.
        api.handleIntent(getIntent(), this);

        if (getIntent().hasExtra(REQUEST_FROM_AUTH_TAG)) {
            requestForWechatAuth();
        }
    }

    private void requestForWechatAuth() {
        Timber.e("requestForWechatAuth");
        // If WeChat is missing or too old, only a toast is shown and the activity is not finished
        // here.
        if (!api.isWXAppInstalled()) {
            Toaster.showShort(this, R.string.wechat_is_not_installed);
        } else if (!api.isWXAppSupportAPI()) {
            Toaster.showShort(this, R.string.wechat_version_too_old);
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to the user's profile, and WeChat returns state
            // unchanged in the response.
            req.scope = "snsapi_userinfo";
            req.state = "com.galbevio.ykt";
            // The sendReq result is only logged, so a failed send leaves the activity waiting with
            // progress shown.
            boolean isSend = api.sendReq(req);
            Timber.e("send wechat auth %s", isSend ? "OK" : "FAIL");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.e("onNewIntent");
        // setIntent makes later getIntent calls return this newest intent rather than the
        // launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
