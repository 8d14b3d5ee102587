// Stand-in for the WeChat OpenSDK (it only talks to the WeChat app, which cannot be installed here).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands the request to WeChat; the answer comes back later through handleIntent. */
    boolean sendReq(BaseReq req);

    /** Reads a WeChat answer from an entry activity's intent and hands it to handler.onResp. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
