/*
 * Timber tree that copies each log call of WARN priority or higher, with its tag and message, into
 * the Crashlytics log.
 */
package com.galbevio.ykt.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Forwards warnings and errors to the crash reporter's log.
 */
public class CrashlyticsTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(final String tag, final int priority) {
        // Verbose, debug and info calls are dropped here and never reach log.
        return priority >= Log.WARN;
    }

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {
        Crashlytics.log(priority, tag, message);
    }
}
