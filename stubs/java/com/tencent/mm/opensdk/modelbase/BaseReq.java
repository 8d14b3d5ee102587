// Stand-in for the WeChat OpenSDK (it only talks to the WeChat app, which cannot be installed here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
