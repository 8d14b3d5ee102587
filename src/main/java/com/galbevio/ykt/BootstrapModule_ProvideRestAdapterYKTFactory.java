/*
 * Dagger factory for the YKT RestAdapter: get resolves an error handler, a request interceptor, a
 * Gson instance and an OkHttpClient, then passes them to BootstrapModule.provideRestAdapterYKT.
 * Unlike the ZNC factory it supplies an OkHttpClient, which the module receives as an explicit
 * argument.
 */
package com.galbevio.ykt;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.galbevio.ykt.core.RestAdapterRequestInterceptor;
import com.galbevio.ykt.core.RestErrorHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class BootstrapModule_ProvideRestAdapterYKTFactory
    implements Factory<RestAdapter> {
  private final BootstrapModule module;

  private final Provider<RestErrorHandler> restErrorHandlerProvider;

  /**
   * Holds a provider of RestAdapterRequestInterceptor; the ZNC factory takes a provider of the
   * same type.
   */
  private final Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public BootstrapModule_ProvideRestAdapterYKTFactory(
      BootstrapModule module,
      Provider<RestErrorHandler> restErrorHandlerProvider,
      Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    assert module != null;
    this.module = module;
    assert restErrorHandlerProvider != null;
    this.restErrorHandlerProvider = restErrorHandlerProvider;
    assert restRequestInterceptorProvider != null;
    this.restRequestInterceptorProvider = restRequestInterceptorProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public RestAdapter get() {
    // The four providers are called in argument order, error handler first and OkHttpClient last,
    // so any dependencies they build are created in that sequence on each get; a failure in any
    // one aborts the call before the module method runs.
    RestAdapter provided =
        module.provideRestAdapterYKT(
            restErrorHandlerProvider.get(),
            restRequestInterceptorProvider.get(),
            gsonProvider.get(),
            okHttpClientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(
      BootstrapModule module,
      Provider<RestErrorHandler> restErrorHandlerProvider,
      Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new BootstrapModule_ProvideRestAdapterYKTFactory(
        module,
        restErrorHandlerProvider,
        restRequestInterceptorProvider,
        gsonProvider,
        okHttpClientProvider);
  }
}
