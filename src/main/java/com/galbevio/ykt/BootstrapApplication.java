package com.galbevio.ykt;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application object. The instance is published in the constructor, so static initializers
 * that read resources through getInstance() find it; the Dagger component is built in onCreate.
 */
public class BootstrapApplication extends Application {

    private static BootstrapApplication instance;
    private static BootstrapComponent component;

    private IWXAPI wechatApi;

    public BootstrapApplication() {
        instance = this;
    }

    public static BootstrapApplication getInstance() {
        return instance;
    }

    public static BootstrapComponent component() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = DaggerBootstrapComponent.builder()
                .androidModule(new AndroidModule())
                .bootstrapModule(new BootstrapModule())
                .build();
        component.inject(this);
        init();
        onAfterInjection();
    }

    protected void init() {
    }

    protected void onAfterInjection() {
    }

    public IWXAPI getWechatApi() {
        if (wechatApi == null) {
            wechatApi = WXAPIFactory.createWXAPI(this, getString(R.string.WECHAT_APP_ID), true);
        }
        return wechatApi;
    }
}
