/*
 * Hands out a BootstrapService built from two RestAdapters, but only after asking the
 * ApiKeyProvider for an auth key on behalf of the calling Activity.
 */
package com.galbevio.ykt;

import android.accounts.AccountsException;
import android.app.Activity;

import com.galbevio.ykt.authenticator.ApiKeyProvider;
import com.galbevio.ykt.core.BootstrapService;

import java.io.IOException;

import retrofit.RestAdapter;

public class BootstrapServiceProviderImpl implements BootstrapServiceProvider {

    private RestAdapter restAdapter;
    private RestAdapter restAdapterYKT;
    private ApiKeyProvider keyProvider;

    public BootstrapServiceProviderImpl(RestAdapter restAdapter, RestAdapter restAdapterYKT, ApiKeyProvider keyProvider) {
        this.restAdapter = restAdapter;
        this.restAdapterYKT = restAdapterYKT;
        this.keyProvider = keyProvider;
    }

    @Override
    public BootstrapService getService(Activity activity) throws IOException, AccountsException {
        // Ensures the user is authenticated before the service is handed out
        keyProvider.getAuthKey(activity);
        // A new service is built on every call. Whatever getAuthKey returns is not used, so if it
        // throws IOException or AccountsException no service is created.
        return new BootstrapService(restAdapter, restAdapterYKT);
    }
}
