/*
 * Dagger factory that builds the OkHttpClient from a CookieManager via
 * BootstrapModule.provideOkHttpClient; the YKT RestAdapter factory takes an OkHttpClient provider
 * as one of its inputs.
 */
package com.galbevio.ykt;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import java.net.CookieManager;

import javax.inject.Provider;

public final class BootstrapModule_ProvideOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final BootstrapModule module;

  private final Provider<CookieManager> cookieManagerProvider;

  public BootstrapModule_ProvideOkHttpClientFactory(
      BootstrapModule module, Provider<CookieManager> cookieManagerProvider) {
    assert module != null;
    this.module = module;
    assert cookieManagerProvider != null;
    this.cookieManagerProvider = cookieManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get asks for a CookieManager first, so building a client can also trigger building the
    // cookie manager and its store.
    OkHttpClient provided = module.provideOkHttpClient(cookieManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(
      BootstrapModule module, Provider<CookieManager> cookieManagerProvider) {
    return new BootstrapModule_ProvideOkHttpClientFactory(module, cookieManagerProvider);
  }
}
