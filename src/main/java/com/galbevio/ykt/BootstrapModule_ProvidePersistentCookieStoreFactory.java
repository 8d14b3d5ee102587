/*
 * Dagger factory for the cookie store: get() calls BootstrapModule.providePersistentCookieStore,
 * which builds the store from the application instance, and rejects null.
 */
package com.galbevio.ykt;

import com.galbevio.ykt.core.PersistentCookieStore;

import dagger.internal.Factory;

public final class BootstrapModule_ProvidePersistentCookieStoreFactory implements Factory<PersistentCookieStore> {
  private final BootstrapModule module;

  public BootstrapModule_ProvidePersistentCookieStoreFactory(BootstrapModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PersistentCookieStore get() {
    // Each call builds a new store. Keeping a single store relies on the provider's singleton
    // scope, not on this factory.
    PersistentCookieStore provided = module.providePersistentCookieStore();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PersistentCookieStore> create(BootstrapModule module) {
    return new BootstrapModule_ProvidePersistentCookieStoreFactory(module);
  }
}
