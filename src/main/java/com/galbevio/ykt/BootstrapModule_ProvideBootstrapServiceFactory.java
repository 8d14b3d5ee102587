/*
 * Dagger factory that builds BootstrapService by fetching two RestAdapter instances, one from each
 * of its two providers, and passing them to BootstrapModule.provideBootstrapService. The module
 * method's result is checked for null before it is returned.
 */
package com.galbevio.ykt;

import com.galbevio.ykt.core.BootstrapService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class BootstrapModule_ProvideBootstrapServiceFactory
    implements Factory<BootstrapService> {
  private final BootstrapModule module;

  private final Provider<RestAdapter> restAdapterProvider;

  private final Provider<RestAdapter> restAdapterYKTProvider;

  public BootstrapModule_ProvideBootstrapServiceFactory(
      BootstrapModule module,
      Provider<RestAdapter> restAdapterProvider,
      Provider<RestAdapter> restAdapterYKTProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
    assert restAdapterYKTProvider != null;
    this.restAdapterYKTProvider = restAdapterYKTProvider;
  }

  @Override
  public BootstrapService get() {
    // Both parameters share the RestAdapter type, so the order of the two providers is the only
    // thing telling them apart; swapping them would still compile but give the module each adapter
    // in the other's place.
    BootstrapService provided =
        module.provideBootstrapService(restAdapterProvider.get(), restAdapterYKTProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BootstrapService> create(
      BootstrapModule module,
      Provider<RestAdapter> restAdapterProvider,
      Provider<RestAdapter> restAdapterYKTProvider) {
    return new BootstrapModule_ProvideBootstrapServiceFactory(
        module, restAdapterProvider, restAdapterYKTProvider);
  }
}
