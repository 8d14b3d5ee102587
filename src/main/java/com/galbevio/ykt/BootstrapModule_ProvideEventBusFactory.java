/*
 * Dagger factory for the event bus: get() calls BootstrapModule.provideEventBus and rejects a null
 * result.
 */
package com.galbevio.ykt;

import dagger.internal.Factory;

import org.greenrobot.eventbus.EventBus;

public final class BootstrapModule_ProvideEventBusFactory implements Factory<EventBus> {
  private final BootstrapModule module;

  public BootstrapModule_ProvideEventBusFactory(BootstrapModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventBus get() {
    // provideEventBus makes a new bus on every call. This factory does not cache it, so sharing
    // one bus relies on the singleton scope.
    EventBus provided = module.provideEventBus();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<EventBus> create(BootstrapModule module) {
    return new BootstrapModule_ProvideEventBusFactory(module);
  }
}
