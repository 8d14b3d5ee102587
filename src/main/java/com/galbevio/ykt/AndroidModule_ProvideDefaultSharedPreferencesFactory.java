/*
 * Dagger factory for the default SharedPreferences. On each get() it asks the context provider for
 * a Context and passes it to AndroidModule.provideDefaultSharedPreferences. The factory caches
 * nothing, so the repeated lookup happens on every injection.
 */
package com.galbevio.ykt;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideDefaultSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AndroidModule module;

  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideDefaultSharedPreferencesFactory(
      AndroidModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    SharedPreferences provided = module.provideDefaultSharedPreferences(contextProvider.get());
    // A null result fails here as NullPointerException instead of reaching the injected field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(
      AndroidModule module, Provider<Context> contextProvider) {
    return new AndroidModule_ProvideDefaultSharedPreferencesFactory(module, contextProvider);
  }
}
