/*
 * Dagger factory for the app's own PackageInfo. Each get() passes a fresh Context from the
 * provider to AndroidModule.providePackageInfo. An IllegalStateException thrown there for a
 * missing package propagates out of get() unchanged.
 */
package com.galbevio.ykt;

import android.content.Context;
import android.content.pm.PackageInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvidePackageInfoFactory implements Factory<PackageInfo> {
  private final AndroidModule module;

  private final Provider<Context> contextProvider;

  public AndroidModule_ProvidePackageInfoFactory(
      AndroidModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PackageInfo get() {
    PackageInfo provided = module.providePackageInfo(contextProvider.get());
    // Guards the non-null contract of the provider method; a null PackageInfo throws here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PackageInfo> create(
      AndroidModule module, Provider<Context> contextProvider) {
    return new AndroidModule_ProvidePackageInfoFactory(module, contextProvider);
  }
}
