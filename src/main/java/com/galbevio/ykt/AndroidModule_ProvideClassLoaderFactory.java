/*
 * Dagger factory for the app's ClassLoader. Each get() takes a fresh Context from the provider and
 * hands it to AndroidModule.provideClassLoader. The factory keeps no result between calls.
 */
package com.galbevio.ykt;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideClassLoaderFactory implements Factory<ClassLoader> {
  private final AndroidModule module;

  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideClassLoaderFactory(
      AndroidModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClassLoader get() {
    ClassLoader provided = module.provideClassLoader(contextProvider.get());
    // A null loader stops here with NullPointerException, so no injected field ever receives null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ClassLoader> create(
      AndroidModule module, Provider<Context> contextProvider) {
    return new AndroidModule_ProvideClassLoaderFactory(module, contextProvider);
  }
}
