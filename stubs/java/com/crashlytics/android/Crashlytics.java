// Stand-in for the Crashlytics crash reporter (its service is not to be had here): what it would
// upload is written to the local log instead.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(final int priority, final String tag, final String msg) {
        Log.println(priority, "Crashlytics", (tag == null ? "" : tag + ": ") + msg);
    }
}
