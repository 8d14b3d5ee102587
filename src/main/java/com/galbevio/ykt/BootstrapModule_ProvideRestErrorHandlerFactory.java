/*
 * Dagger factory that builds the RestErrorHandler from a greenrobot EventBus through
 * BootstrapModule.provideRestErrorHandler; both RestAdapter factories take a RestErrorHandler
 * provider as their first input.
 */
package com.galbevio.ykt;

import com.galbevio.ykt.core.RestErrorHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class BootstrapModule_ProvideRestErrorHandlerFactory
    implements Factory<RestErrorHandler> {
  private final BootstrapModule module;

  private final Provider<EventBus> busProvider;

  public BootstrapModule_ProvideRestErrorHandlerFactory(
      BootstrapModule module, Provider<EventBus> busProvider) {
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public RestErrorHandler get() {
    // The EventBus is fetched on every get and handed straight to the module; a null result from
    // the module is turned into an immediate NullPointerException.
    RestErrorHandler provided = module.provideRestErrorHandler(busProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestErrorHandler> create(
      BootstrapModule module, Provider<EventBus> busProvider) {
    return new BootstrapModule_ProvideRestErrorHandlerFactory(module, busProvider);
  }
}
