/*
 * Dagger factory for ApplicationInfo. Each get() first pulls a Context from the provider, then
 * passes it to AndroidModule.provideApplicationInfo and rejects a null result. Nothing is cached,
 * so every call reads the info from the context again.
 */
package com.galbevio.ykt;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideApplicationInfoFactory implements Factory<ApplicationInfo> {
  private final AndroidModule module;

  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideApplicationInfoFactory(
      AndroidModule module, Provider<Context> contextProvider) {
    // These asserts check only when Java assertions are enabled; otherwise a null argument fails
    // later, inside get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApplicationInfo get() {
    ApplicationInfo provided = module.provideApplicationInfo(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApplicationInfo> create(
      AndroidModule module, Provider<Context> contextProvider) {
    return new AndroidModule_ProvideApplicationInfoFactory(module, contextProvider);
  }
}
