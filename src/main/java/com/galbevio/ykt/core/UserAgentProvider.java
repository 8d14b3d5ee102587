package com.galbevio.ykt.core;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Builds the User-Agent sent with every REST call, e.g. "com.galbevio.ykt/2.2.0 (Android 9; Pixel)".
 */
public class UserAgentProvider {

    private final String userAgent;

    public UserAgentProvider(final PackageInfo packageInfo) {
        userAgent = packageInfo.packageName + "/" + packageInfo.versionName
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String get() {
        return userAgent;
    }
}
