/*
 * Keeps the login state in the private ykt_settings preferences file. login writes the user name
 * under two keys, logout removes only the logged-in key, and isLogin tests whether that key is
 * present. Every read and write opens the file again through the application instance, so the
 * single shared instance holds no state of its own. It also builds the dialogs that send the user
 * to LoginActivity.
 */
package com.galbevio.ykt.authenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.Constants;
import com.galbevio.ykt.entity.GalbevioUser;
import com.galbevio.ykt.ui.LoginActivity;

/**
 * The local login state, kept in the settings file so it survives a restart. The cached user
 * name is the last one that logged in; it stays after logout to prefill the login form.
 */
public class GalbevioLoginManager {

    private static final String LOGGED_USER_NAME = "LOGGED_USER_NAME";
    private static final String CACHED_USER_NAME = "CACHED_USER_NAME";

    private static final GalbevioLoginManager INSTANCE = new GalbevioLoginManager();

    public static GalbevioLoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        // Only an absent key counts as logged out. A stored empty name still counts as logged in.
        return getLoggedUserName() != null;
    }

    public void login(final GalbevioUser user) {
        // commit() writes synchronously on the calling thread, so the state is on disk before
        // login returns. A null user name removes both keys instead of setting them. The user
        // itself must not be null.
        prefs().edit()
                .putString(LOGGED_USER_NAME, user.getUsername())
                .putString(CACHED_USER_NAME, user.getUsername())
                .commit();
    }

    public void logout() {
        // isLogin turns false after this, but getCachedUserUserName still returns the last name.
        prefs().edit().remove(LOGGED_USER_NAME).commit();
    }

    public String getLoggedUserName() {
        return prefs().getString(LOGGED_USER_NAME, null);
    }

    public String getCachedUserUserName() {
        return prefs().getString(CACHED_USER_NAME, null);
    }

    public AlertDialog buildLoginDialog(final Activity activity) {
        return buildDialog(activity, R.string.login_dialog_message);
    }

    public AlertDialog buildReloginDialog(final Activity activity) {
        return buildDialog(activity, R.string.relogin_dialog_message);
    }

    private static AlertDialog buildDialog(final Activity activity, final int messageResId) {
        // The dialog is created, not shown, so the caller must call show(). The positive button
        // starts LoginActivity from the given activity. The negative button has no listener and
        // only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private static SharedPreferences prefs() {
        // The application instance must already exist, which the BootstrapApplication constructor
        // ensures. MODE_PRIVATE limits the file to this app.
        return BootstrapApplication.getInstance()
                .getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
