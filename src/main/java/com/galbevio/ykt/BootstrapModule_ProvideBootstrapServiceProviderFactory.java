/*
 * Dagger factory that builds BootstrapServiceProvider from a RestAdapter binding and an
 * ApiKeyProvider, passing them to BootstrapModule.provideBootstrapServiceProvider and rejecting a
 * null result.
 */
package com.galbevio.ykt;

import com.galbevio.ykt.authenticator.ApiKeyProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class BootstrapModule_ProvideBootstrapServiceProviderFactory
    implements Factory<BootstrapServiceProvider> {
  private final BootstrapModule module;

  /**
   * One provider serves both RestAdapter parameters of the module method, unlike the two separate
   * adapter providers in the BootstrapService factory.
   */
  private final Provider<RestAdapter> restAdapterAndRestAdapterYKTProvider;

  private final Provider<ApiKeyProvider> apiKeyProvider;

  public BootstrapModule_ProvideBootstrapServiceProviderFactory(
      BootstrapModule module,
      Provider<RestAdapter> restAdapterAndRestAdapterYKTProvider,
      Provider<ApiKeyProvider> apiKeyProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterAndRestAdapterYKTProvider != null;
    this.restAdapterAndRestAdapterYKTProvider = restAdapterAndRestAdapterYKTProvider;
    assert apiKeyProvider != null;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public BootstrapServiceProvider get() {
    // The shared provider is called twice, once per argument; if it is unscoped the module
    // receives two separately built adapters, and if it is scoped it receives the same instance
    // twice.
    BootstrapServiceProvider provided =
        module.provideBootstrapServiceProvider(
            restAdapterAndRestAdapterYKTProvider.get(),
            restAdapterAndRestAdapterYKTProvider.get(),
            apiKeyProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BootstrapServiceProvider> create(
      BootstrapModule module,
      Provider<RestAdapter> restAdapterAndRestAdapterYKTProvider,
      Provider<ApiKeyProvider> apiKeyProvider) {
    return new BootstrapModule_ProvideBootstrapServiceProviderFactory(
        module, restAdapterAndRestAdapterYKTProvider, apiKeyProvider);
  }
}
