/*
 * Builds the app's Dagger object graph and injects fields into Android components. The Builder
 * supplies default AndroidModule and BootstrapModule instances when none are set. The private
 * constructor runs initialize once to wire every factory to the providers it needs, and each
 * inject method hands its target to the matching MembersInjector. The event bus, app context,
 * persistent cookie store and cookie manager are wrapped in ScopedProvider, so each keeps one
 * instance per component; every other provider asks its module again on each get(). Fields are
 * assigned only in initialize and only read afterwards.
 */
package com.galbevio.ykt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.galbevio.ykt.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.ykt.authenticator.BootstrapAuthenticatorActivity_MembersInjector;
import com.galbevio.ykt.core.BootstrapService;
import com.galbevio.ykt.core.PersistentCookieStore;
import com.galbevio.ykt.core.RestAdapterRequestInterceptor;
import com.galbevio.ykt.core.RestErrorHandler;
import com.galbevio.ykt.core.UserAgentProvider;
import com.galbevio.ykt.model.BusArrivingReminderManager;
import com.galbevio.ykt.model.BusArrivingReminderManager_MembersInjector;
import com.galbevio.ykt.model.LocationManager;
import com.galbevio.ykt.model.LocationManager_MembersInjector;
import com.galbevio.ykt.ui.BootstrapActivity;
import com.galbevio.ykt.ui.BootstrapActivity_MembersInjector;
import com.galbevio.ykt.ui.BootstrapFragment;
import com.galbevio.ykt.ui.BootstrapFragmentActivity;
import com.galbevio.ykt.ui.BootstrapFragmentActivity_MembersInjector;
import com.galbevio.ykt.ui.BootstrapFragment_MembersInjector;
import com.galbevio.ykt.ui.BusArrivingReminderDialog;
import com.galbevio.ykt.ui.BusArrivingReminderDialog_MembersInjector;
import com.galbevio.ykt.ui.NavigationDrawerFragment;
import com.galbevio.ykt.ui.NavigationDrawerFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import java.net.CookieManager;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import retrofit.RestAdapter;

public final class DaggerBootstrapComponent implements BootstrapComponent {
  private Provider<EventBus> provideEventBusProvider;
  private Provider<Context> provideAppContextProvider;
  private Provider<ApplicationInfo> provideApplicationInfoProvider;
  private Provider<PackageInfo> providePackageInfoProvider;
  private Provider<TelephonyManager> provideTelephonyManagerProvider;
  private Provider<ClassLoader> provideClassLoaderProvider;
  private Provider<UserAgentProvider> providesUserAgentProvider;
  private Provider<RestAdapterRequestInterceptor> provideRestAdapterRequestInterceptorProvider;
  private Provider<Gson> provideGsonProvider;
  /**
   * The two RestAdapter providers share one type and differ only by module method. Only the YKT
   * one's factory is given the OkHttpClient provider, which depends on the cookie manager.
   */
  private Provider<RestAdapter> provideRestAdapterZNCProvider;
  private Provider<PersistentCookieStore> providePersistentCookieStoreProvider;
  private Provider<CookieManager> provideCookieManagerProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<RestAdapter> provideRestAdapterYKTProvider;
  private Provider<BootstrapService> provideBootstrapServiceProvider;
  private Provider<RestErrorHandler> provideRestErrorHandlerProvider;
  private MembersInjector<BootstrapAuthenticatorActivity> bootstrapAuthenticatorActivityMembersInjector;
  private Provider<SharedPreferences> provideDefaultSharedPreferencesProvider;
  private MembersInjector<NavigationDrawerFragment> navigationDrawerFragmentMembersInjector;
  private MembersInjector<BootstrapFragmentActivity> bootstrapFragmentActivityMembersInjector;
  private MembersInjector<BootstrapActivity> bootstrapActivityMembersInjector;
  private MembersInjector<BootstrapFragment> bootstrapFragmentMembersInjector;
  private MembersInjector<LocationManager> locationManagerMembersInjector;
  private Provider<NotificationManager> provideNotificationManagerProvider;
  private MembersInjector<BusArrivingReminderDialog> busArrivingReminderDialogMembersInjector;
  private MembersInjector<BusArrivingReminderManager> busArrivingReminderManagerMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has already filled both module
   * fields before this runs.
   */
  private DaggerBootstrapComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Shortcut for a component built with default AndroidModule and BootstrapModule instances.
   */
  public static BootstrapComponent create() {  
    return builder().build();
  }

  /**
   * Order matters here: create stores each provider reference it is given at that moment, so a
   * provider field must be assigned before any line that passes it on. For example, moving the
   * error handler line above the event bus line would hand that factory a still-null provider
   * field.
   */
  private void initialize(final Builder builder) {  
    // One EventBus per component, shared by the error handler and by every injector below that
    // takes it.
    this.provideEventBusProvider = ScopedProvider.create(BootstrapModule_ProvideEventBusFactory.create(builder.bootstrapModule));
    // Not scoped, so each get() calls the module again, but every call receives the same scoped
    // EventBus provider.
    this.provideRestErrorHandlerProvider = BootstrapModule_ProvideRestErrorHandlerFactory.create(builder.bootstrapModule, provideEventBusProvider);
    // The application context is scoped. The package and system-service providers built from it
    // below are not, so each of their get() calls goes back to the module with this same context.
    this.provideAppContextProvider = ScopedProvider.create(AndroidModule_ProvideAppContextFactory.create(builder.androidModule));
    this.provideApplicationInfoProvider = AndroidModule_ProvideApplicationInfoFactory.create(builder.androidModule, provideAppContextProvider);
    this.providePackageInfoProvider = AndroidModule_ProvidePackageInfoFactory.create(builder.androidModule, provideAppContextProvider);
    this.provideTelephonyManagerProvider = AndroidModule_ProvideTelephonyManagerFactory.create(builder.androidModule, provideAppContextProvider);
    this.provideClassLoaderProvider = AndroidModule_ProvideClassLoaderFactory.create(builder.androidModule, provideAppContextProvider);
    // The user agent provider is unscoped as well, so the request interceptor created from it gets
    // the result of a fresh module call each time.
    this.providesUserAgentProvider = BootstrapModule_ProvidesUserAgentProviderFactory.create(builder.bootstrapModule, provideApplicationInfoProvider, providePackageInfoProvider, provideTelephonyManagerProvider, provideClassLoaderProvider);
    this.provideRestAdapterRequestInterceptorProvider = BootstrapModule_ProvideRestAdapterRequestInterceptorFactory.create(builder.bootstrapModule, providesUserAgentProvider);
    this.provideGsonProvider = BootstrapModule_ProvideGsonFactory.create(builder.bootstrapModule);
    this.provideRestAdapterZNCProvider = BootstrapModule_ProvideRestAdapterZNCFactory.create(builder.bootstrapModule, provideRestErrorHandlerProvider, provideRestAdapterRequestInterceptorProvider, provideGsonProvider);
    // The cookie store and cookie manager are scoped, so every OkHttpClient from the unscoped
    // provider below is created with the same single cookie manager.
    this.providePersistentCookieStoreProvider = ScopedProvider.create(BootstrapModule_ProvidePersistentCookieStoreFactory.create(builder.bootstrapModule));
    this.provideCookieManagerProvider = ScopedProvider.create(BootstrapModule_ProvideCookieManagerFactory.create(builder.bootstrapModule, providePersistentCookieStoreProvider));
    this.provideOkHttpClientProvider = BootstrapModule_ProvideOkHttpClientFactory.create(builder.bootstrapModule, provideCookieManagerProvider);
    this.provideRestAdapterYKTProvider = BootstrapModule_ProvideRestAdapterYKTFactory.create(builder.bootstrapModule, provideRestErrorHandlerProvider, provideRestAdapterRequestInterceptorProvider, provideGsonProvider, provideOkHttpClientProvider);
    // BootstrapService is not wrapped in ScopedProvider, so each of the four injectors below that
    // takes it calls the module factory again instead of sharing one instance.
    this.provideBootstrapServiceProvider = BootstrapModule_ProvideBootstrapServiceFactory.create(builder.bootstrapModule, provideRestAdapterZNCProvider, provideRestAdapterYKTProvider);
    // MembersInjectors.noOp() is passed as the supertype injector, so nothing beyond the listed
    // providers is injected for the activity's superclass.
    this.bootstrapAuthenticatorActivityMembersInjector = BootstrapAuthenticatorActivity_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider);
    this.provideDefaultSharedPreferencesProvider = AndroidModule_ProvideDefaultSharedPreferencesFactory.create(builder.androidModule, provideAppContextProvider);
    this.navigationDrawerFragmentMembersInjector = NavigationDrawerFragment_MembersInjector.create(MembersInjectors.noOp(), provideDefaultSharedPreferencesProvider, provideEventBusProvider);
    this.bootstrapFragmentActivityMembersInjector = BootstrapFragmentActivity_MembersInjector.create(MembersInjectors.noOp(), provideEventBusProvider);
    this.bootstrapActivityMembersInjector = BootstrapActivity_MembersInjector.create(MembersInjectors.noOp(), provideEventBusProvider, provideBootstrapServiceProvider);
    this.bootstrapFragmentMembersInjector = BootstrapFragment_MembersInjector.create(MembersInjectors.noOp(), provideEventBusProvider, provideBootstrapServiceProvider);
    // Unlike most injectors here, this one and the reminder manager's take no supertype injector,
    // only the providers they use.
    this.locationManagerMembersInjector = LocationManager_MembersInjector.create(provideEventBusProvider);
    this.provideNotificationManagerProvider = AndroidModule_ProvideNotificationManagerFactory.create(builder.androidModule, provideAppContextProvider);
    this.busArrivingReminderDialogMembersInjector = BusArrivingReminderDialog_MembersInjector.create(MembersInjectors.noOp(), provideNotificationManagerProvider);
    this.busArrivingReminderManagerMembersInjector = BusArrivingReminderManager_MembersInjector.create(provideBootstrapServiceProvider);
  }


  /**
   * BootstrapApplication has no injected members, so this call does nothing but satisfies the
   * component interface.
   */
  @Override public void inject(BootstrapApplication bootstrapApplication) {
    MembersInjectors.<BootstrapApplication>noOp().injectMembers(bootstrapApplication);
  }

  /**
   * Each inject method fills the target's fields at the time of the call. With unscoped providers,
   * injecting the same object twice asks the modules for new values again.
   */
  @Override public void inject(BootstrapAuthenticatorActivity bootStrapAuthenticatorActivity) {
    bootstrapAuthenticatorActivityMembersInjector.injectMembers(bootStrapAuthenticatorActivity);
  }

  @Override public void inject(NavigationDrawerFragment navigationDrawerFragment) {
    navigationDrawerFragmentMembersInjector.injectMembers(navigationDrawerFragment);
  }

  @Override public void inject(BootstrapFragmentActivity bootstrapFragmentActivity) {
    bootstrapFragmentActivityMembersInjector.injectMembers(bootstrapFragmentActivity);
  }

  @Override public void inject(BootstrapActivity bootstrapActivity) {
    bootstrapActivityMembersInjector.injectMembers(bootstrapActivity);
  }

  @Override public void inject(BootstrapFragment bootstrapFragment) {
    bootstrapFragmentMembersInjector.injectMembers(bootstrapFragment);
  }

  @Override public void inject(LocationManager locationManager) {
    locationManagerMembersInjector.injectMembers(locationManager);
  }

  @Override public void inject(BusArrivingReminderDialog busArrivingReminderDialog) {
    busArrivingReminderDialogMembersInjector.injectMembers(busArrivingReminderDialog);
  }

  @Override public void inject(BusArrivingReminderManager busArrivingReminderManager) {
    busArrivingReminderManagerMembersInjector.injectMembers(busArrivingReminderManager);
  }

  public static final class Builder {
    private AndroidModule androidModule;
    private BootstrapModule bootstrapModule;
  
    private Builder() {  
    }
  
    /**
     * Any module not set through the methods below gets a default instance. The chosen modules
     * stay in the Builder, so a second build reuses them but creates a new component with its own
     * scoped singletons.
     */
    public BootstrapComponent build() {  
      if (androidModule == null) {
        this.androidModule = new AndroidModule();
      }
      if (bootstrapModule == null) {
        this.bootstrapModule = new BootstrapModule();
      }
      return new DaggerBootstrapComponent(this);
    }
  
    /**
     * Null is rejected at once with a NullPointerException named after the module, instead of
     * being replaced by a default in build.
     */
    public Builder androidModule(AndroidModule androidModule) {  
      if (androidModule == null) {
        throw new NullPointerException("androidModule");
      }
      this.androidModule = androidModule;
      return this;
    }
  
    public Builder bootstrapModule(BootstrapModule bootstrapModule) {  
      if (bootstrapModule == null) {
        throw new NullPointerException("bootstrapModule");
      }
      this.bootstrapModule = bootstrapModule;
      return this;
    }
  }
}
