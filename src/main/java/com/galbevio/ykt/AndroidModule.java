/*
 * Supplies Android system objects to the Dagger graph. The application context is a singleton
 * taken from BootstrapApplication.getInstance(). Every other provider here is unscoped and derives
 * its object from that context on each injection.
 */
package com.galbevio.ykt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Android system objects, all read from the application context.
 */
@Module
public class AndroidModule {

    @Provides
    @Singleton
    Context provideAppContext() {
        return BootstrapApplication.getInstance();
    }

    @Provides
    ApplicationInfo provideApplicationInfo(final Context context) {
        return context.getApplicationInfo();
    }

    @Provides
    PackageInfo providePackageInfo(final Context context) {
        try {
            // Flags 0 asks for the bare package record, with no activities, permissions or
            // signatures. The lookup is for the app's own package name, so the checked exception
            // is rethrown unchecked instead of being declared.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Provides
    TelephonyManager provideTelephonyManager(final Context context) {
        // getSystemService may return null; the matching factory turns that into a
        // NullPointerException.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    ClassLoader provideClassLoader(final Context context) {
        return context.getClassLoader();
    }

    @Provides
    SharedPreferences provideDefaultSharedPreferences(final Context context) {
        // This is the package's default preferences file, not the named ykt_settings file where
        // GalbevioLoginManager keeps the login state.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Provides
    NotificationManager provideNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
