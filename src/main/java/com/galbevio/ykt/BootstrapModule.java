/*
 * Builds the networking graph. The singleton PersistentCookieStore feeds a singleton
 * CookieManager, and every OkHttpClient made here shares that manager. Both REST adapters are
 * built from the same error handler, request interceptor and Gson converter, but only the YKT
 * adapter runs on such a client. EventBus is a singleton, so the error handler and any class that
 * injects the bus get one instance. Gson, clients, interceptors, adapters and the service are
 * unscoped and are rebuilt on each injection.
 */
package com.galbevio.ykt;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.galbevio.ykt.core.BootstrapService;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.core.PersistentCookieStore;
import com.galbevio.ykt.core.RestAdapterRequestInterceptor;
import com.galbevio.ykt.core.RestErrorHandler;
import com.galbevio.ykt.core.UserAgentProvider;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import org.greenrobot.eventbus.EventBus;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * The app's own objects: event bus, cookies, HTTP clients, the two REST adapters and the service.
 * ZNC serves the transit data without cookies; YKT serves the account calls and keeps the session
 * cookie in the persistent store.
 */
@Module
public class BootstrapModule {

    @Provides
    @Singleton
    EventBus provideEventBus() {
        return new EventBus();
    }

    @Provides
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    PersistentCookieStore providePersistentCookieStore() {
        // The application instance is set in the BootstrapApplication constructor, so it already
        // exists when onCreate builds the component.
        return new PersistentCookieStore(BootstrapApplication.getInstance());
    }

    @Provides
    @Singleton
    CookieManager provideCookieManager(final PersistentCookieStore cookieStore) {
        // ACCEPT_ALL stores cookies from any host. Because this manager is a singleton over the
        // singleton store, every client sees the same cookies.
        return new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
    }

    @Provides
    OkHttpClient provideOkHttpClient(final CookieManager cookieManager) {
        // Each injection gets a new client. Every one of them hands cookies to the shared manager,
        // so a session cookie set by one request is sent by later ones.
        final OkHttpClient client = new OkHttpClient();
        client.setCookieHandler(cookieManager);
        client.setConnectTimeout(GalbevioSettings.HTTP_CONN_TIME_OUT, TimeUnit.SECONDS);
        client.setReadTimeout(GalbevioSettings.HTTP_READ_TIME_OUT, TimeUnit.SECONDS);
        return client;
    }

    @Provides
    RestErrorHandler provideRestErrorHandler(final EventBus bus) {
        return new RestErrorHandler(bus);
    }

    @Provides
    UserAgentProvider providesUserAgentProvider(final ApplicationInfo appInfo, final PackageInfo packageInfo,
                                                final TelephonyManager telephonyManager, final ClassLoader classLoader) {
        return new UserAgentProvider(packageInfo);
    }

    @Provides
    RestAdapterRequestInterceptor provideRestAdapterRequestInterceptor(final UserAgentProvider userAgentProvider) {
        return new RestAdapterRequestInterceptor(userAgentProvider);
    }

    @Provides
    RestAdapter provideRestAdapterZNC(final RestErrorHandler restErrorHandler,
                                      final RestAdapterRequestInterceptor restRequestInterceptor, final Gson gson) {
        // No client is set here, so Retrofit chooses its own and the shared CookieManager is not
        // attached to it.
        return restAdapterBuilder(R.string.znc_server_url, restErrorHandler, restRequestInterceptor, gson).build();
    }

    @Provides
    RestAdapter provideRestAdapterYKT(final RestErrorHandler restErrorHandler,
                                      final RestAdapterRequestInterceptor restRequestInterceptor, final Gson gson,
                                      final OkHttpClient okHttpClient) {
        // Wraps the injected client, so this adapter's requests go through the shared
        // CookieManager.
        return restAdapterBuilder(R.string.ykt_server_url, restErrorHandler, restRequestInterceptor, gson)
                .setClient(new OkClient(okHttpClient))
                .build();
    }

    @Provides
    BootstrapService provideBootstrapService(final RestAdapter restAdapter, final RestAdapter restAdapterYKT) {
        // Inside BootstrapService, the first adapter becomes the transit API and the second the
        // account API.
        return new BootstrapService(restAdapter, restAdapterYKT);
    }

    private static RestAdapter.Builder restAdapterBuilder(final int urlResId, final RestErrorHandler restErrorHandler,
                                                          final RestAdapterRequestInterceptor restRequestInterceptor,
                                                          final Gson gson) {
        // Common setup for both adapters. The endpoint comes from a string resource read through
        // the application instance. Errors go to the RestErrorHandler, every request passes the
        // interceptor, and bodies are converted with Gson. The builder is returned unbuilt so that
        // a caller can add a client before build().
        return new RestAdapter.Builder()
                .setEndpoint(BootstrapApplication.getInstance().getString(urlResId))
                .setErrorHandler(restErrorHandler)
                .setRequestInterceptor(restRequestInterceptor)
                .setConverter(new GsonConverter(gson));
    }
}
