/*
 * Supplies a UserAgentProvider to the dependency graph. On each get() it reads an ApplicationInfo,
 * PackageInfo, TelephonyManager and ClassLoader from its four injected providers and passes them
 * to BootstrapModule.providesUserAgentProvider. Nothing is cached here, so every get() calls the
 * module method again.
 */
package com.galbevio.ykt;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.galbevio.ykt.core.UserAgentProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvidesUserAgentProviderFactory implements Factory<UserAgentProvider> {
  private final BootstrapModule module;
  private final Provider<ApplicationInfo> appInfoProvider;
  private final Provider<PackageInfo> packageInfoProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<ClassLoader> classLoaderProvider;

  public BootstrapModule_ProvidesUserAgentProviderFactory(BootstrapModule module,
      Provider<ApplicationInfo> appInfoProvider,
      Provider<PackageInfo> packageInfoProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<ClassLoader> classLoaderProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null argument is stored
    // as is and fails later, on the first get().
    assert module != null;
    this.module = module;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert packageInfoProvider != null;
    this.packageInfoProvider = packageInfoProvider;
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert classLoaderProvider != null;
    this.classLoaderProvider = classLoaderProvider;
  }

  @Override public UserAgentProvider get() {    
    UserAgentProvider provided = module.providesUserAgentProvider(appInfoProvider.get(), packageInfoProvider.get(), telephonyManagerProvider.get(), classLoaderProvider.get());
    // The module method is not marked @Nullable, so a null result is stopped here with an
    // exception instead of reaching the injection site.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry used by the component's initialize, which passes the module and the four Android
   * providers in this order.
   */
  public static Factory<UserAgentProvider> create(BootstrapModule module, Provider<ApplicationInfo> appInfoProvider, Provider<PackageInfo> packageInfoProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<ClassLoader> classLoaderProvider) {  
    return new BootstrapModule_ProvidesUserAgentProviderFactory(module, appInfoProvider, packageInfoProvider, telephonyManagerProvider, classLoaderProvider);
  }
}
