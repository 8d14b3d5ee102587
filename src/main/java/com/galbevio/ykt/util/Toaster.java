/*
 * Static helpers that build an Android toast and show it at once: short for a string or a string
 * resource id, long only for a resource id.
 */
package com.galbevio.ykt.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void showShort(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(final Context context, final int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(final Context context, final int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }
}
