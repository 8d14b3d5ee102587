/*
 * Dagger factory for the ZNC RestAdapter: get resolves an error handler, a request interceptor and
 * a Gson instance and hands them to BootstrapModule.provideRestAdapterZNC, throwing if the module
 * returns null. No OkHttpClient is passed in, so any HTTP client this adapter uses is chosen
 * inside the module method rather than taken from the component.
 */
package com.galbevio.ykt;

import com.google.gson.Gson;
import com.galbevio.ykt.core.RestAdapterRequestInterceptor;
import com.galbevio.ykt.core.RestErrorHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class BootstrapModule_ProvideRestAdapterZNCFactory
    implements Factory<RestAdapter> {
  private final BootstrapModule module;

  private final Provider<RestErrorHandler> restErrorHandlerProvider;

  private final Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider;

  private final Provider<Gson> gsonProvider;

  public BootstrapModule_ProvideRestAdapterZNCFactory(
      BootstrapModule module,
      Provider<RestErrorHandler> restErrorHandlerProvider,
      Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider,
      Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert restErrorHandlerProvider != null;
    this.restErrorHandlerProvider = restErrorHandlerProvider;
    assert restRequestInterceptorProvider != null;
    this.restRequestInterceptorProvider = restRequestInterceptorProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RestAdapter get() {
    // Providers are called left to right; the inputs match the YKT factory's first three, so both
    // adapters get the same error handler and interceptor types, and the same instances only if
    // those bindings are scoped.
    RestAdapter provided =
        module.provideRestAdapterZNC(
            restErrorHandlerProvider.get(), restRequestInterceptorProvider.get(), gsonProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(
      BootstrapModule module,
      Provider<RestErrorHandler> restErrorHandlerProvider,
      Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider,
      Provider<Gson> gsonProvider) {
    return new BootstrapModule_ProvideRestAdapterZNCFactory(
        module, restErrorHandlerProvider, restRequestInterceptorProvider, gsonProvider);
  }
}
