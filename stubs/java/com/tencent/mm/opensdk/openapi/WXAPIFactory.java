// Stand-in for the WeChat OpenSDK (it only talks to the WeChat app, which cannot be installed here):
// plays the WeChat app's part. It reports itself installed and supported. A pay request answers
// unpaid (errCode -2) and a sign-in request ERR_USER_CANCEL, each by starting the app's
// <package>.wxapi.WXPayEntryActivity / WXEntryActivity with the answer in the intent, which
// handleIntent reads back and hands to onResp. Only a test's own call (setNextPayErrCode,
// setNextAuthCode) sets another answer; a paid answer (0) first tells the app's server:
// POST {ykt_server_url}/pay/notify with out_trade_no (and prepay_id) = the prepay id.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.net.URLEncoder;

import server.ServerCall;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx_stand_in_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_PREPAY_ID = "wx_stand_in_prepay_id";
    private static final String EXTRA_CODE = "wx_stand_in_code";

    private static Integer nextPayErrCode;
    private static String nextAuthCode;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChat(context.getApplicationContext());
    }

    /** For tests: the errCode of the next pay answer only (0 paid, -2 cancelled, -1 failed). */
    public static synchronized void setNextPayErrCode(int errCode) {
        nextPayErrCode = errCode;
    }

    /** For tests: the next sign-in is approved with this code (ERR_OK). */
    public static synchronized void setNextAuthCode(String code) {
        nextAuthCode = code;
    }

    private static synchronized int takePayErrCode() {
        int errCode = nextPayErrCode == null ? BaseResp.ErrCode.ERR_USER_CANCEL : nextPayErrCode;
        nextPayErrCode = null;
        return errCode;
    }

    private static synchronized String takeAuthCode() {
        String code = nextAuthCode;
        nextAuthCode = null;
        return code;
    }

    private static final class WeChat implements IWXAPI {
        private final Context context;

        WeChat(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent();
            if (req instanceof PayReq) {
                String prepayId = ((PayReq) req).prepayId;
                int errCode = takePayErrCode();
                if (errCode == BaseResp.ErrCode.ERR_OK && !notifyPaid(prepayId)) {
                    errCode = BaseResp.ErrCode.ERR_COMM;
                }
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
                        .putExtra(EXTRA_ERR_CODE, errCode)
                        .putExtra(EXTRA_PREPAY_ID, prepayId);
            } else if (req instanceof SendAuth.Req) {
                String code = takeAuthCode();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
                        .putExtra(EXTRA_ERR_CODE, code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_CODE, code);
            } else {
                return false;
            }
            context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = pay;
            } else {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }

        private boolean notifyPaid(String prepayId) {
            try {
                String id = URLEncoder.encode(prepayId, "UTF-8");
                return ServerCall.notifyPaid(context, "out_trade_no=" + id + "&prepay_id=" + id);
            } catch (java.io.UnsupportedEncodingException e) {
                return false;
            }
        }
    }
}
