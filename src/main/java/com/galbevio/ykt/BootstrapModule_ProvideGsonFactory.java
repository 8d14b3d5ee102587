/*
 * Dagger factory for Gson: each get() calls BootstrapModule.provideGson and refuses null.
 */
package com.galbevio.ykt;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class BootstrapModule_ProvideGsonFactory implements Factory<Gson> {
  private final BootstrapModule module;

  public BootstrapModule_ProvideGsonFactory(BootstrapModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    // A new Gson is made on every call, since neither the provider method nor this factory keeps
    // one.
    Gson provided = module.provideGson();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(BootstrapModule module) {
    return new BootstrapModule_ProvideGsonFactory(module);
  }
}
