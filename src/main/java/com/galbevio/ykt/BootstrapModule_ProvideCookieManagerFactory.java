/*
 * Dagger factory that wraps a PersistentCookieStore into a java.net.CookieManager through
 * BootstrapModule.provideCookieManager. The OkHttpClient factory asks a CookieManager provider for
 * its input, so this type sits at the start of the HTTP client chain.
 */
package com.galbevio.ykt;

import com.galbevio.ykt.core.PersistentCookieStore;

import dagger.internal.Factory;

import java.net.CookieManager;

import javax.inject.Provider;

public final class BootstrapModule_ProvideCookieManagerFactory
    implements Factory<CookieManager> {
  private final BootstrapModule module;

  private final Provider<PersistentCookieStore> cookieStoreProvider;

  public BootstrapModule_ProvideCookieManagerFactory(
      BootstrapModule module, Provider<PersistentCookieStore> cookieStoreProvider) {
    assert module != null;
    this.module = module;
    assert cookieStoreProvider != null;
    this.cookieStoreProvider = cookieStoreProvider;
  }

  @Override
  public CookieManager get() {
    // A cookie store is requested on each get, so whether cookies are shared across calls depends
    // on how the PersistentCookieStore binding is scoped.
    CookieManager provided = module.provideCookieManager(cookieStoreProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CookieManager> create(
      BootstrapModule module, Provider<PersistentCookieStore> cookieStoreProvider) {
    return new BootstrapModule_ProvideCookieManagerFactory(module, cookieStoreProvider);
  }
}
