package com.galbevio.ykt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.core.Constants;
import com.galbevio.ykt.ui.HomePageActivity;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public class GalbevioUtils {

    private static final String IDENTIFICATION = "IDENTIFICATION";

    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Opens the home page (reusing one already in the back stack) and closes the given activity.
     */
    public static void gotoHomepage(final Activity activity) {
        final Intent intent = new Intent(activity, HomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A random id made on first use and kept in the settings, sent to the bus APIs to tell this
     * installation apart.
     */
    public static synchronized String getIdentification() {
        final SharedPreferences prefs = BootstrapApplication.getInstance()
                .getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(IDENTIFICATION, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(IDENTIFICATION, id).commit();
        }
        return id;
    }

    public static String formatMoney(final double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
