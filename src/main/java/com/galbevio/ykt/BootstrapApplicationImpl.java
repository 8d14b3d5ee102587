/*
 * Application subclass whose init hook registers Crashlytics with Fabric and then plants a
 * CrashlyticsTree in Timber.
 */
package com.galbevio.ykt;

import com.crashlytics.android.Crashlytics;
import com.galbevio.ykt.logging.CrashlyticsTree;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

/**
 * 项目级别
 */
public class BootstrapApplicationImpl extends BootstrapApplication {
    @Override
    protected void onAfterInjection() {

    }

    @Override
    protected void init() {
        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());
    }
}
