/*
 * Reports whether the system connectivity service, reached through the application instance, has
 * an active network that is connected. When there is no active network, the result is false.
 */
package com.galbevio.ykt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galbevio.ykt.BootstrapApplication;

public class NetworkUtils {

    public static boolean isOnline() {
        final ConnectivityManager manager = (ConnectivityManager) BootstrapApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
