/*
 * Declares how an Activity gets a BootstrapService; obtaining one may fail with an I/O or account
 * error.
 */
package com.galbevio.ykt;

import android.accounts.AccountsException;
import android.app.Activity;

import com.galbevio.ykt.core.BootstrapService;

import java.io.IOException;

public interface BootstrapServiceProvider {
    BootstrapService getService(Activity activity) throws IOException, AccountsException;
}
