/*
 * Dagger factory for ApiKeyProvider: get pulls an AccountManager from its provider and hands it to
 * BootstrapModule.provideApiKeyProvider. Nothing is cached here, so each get repeats both steps
 * unless the factory is wrapped in a scoping provider.
 */
package com.galbevio.ykt;

import android.accounts.AccountManager;

import com.galbevio.ykt.authenticator.ApiKeyProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvideApiKeyProviderFactory implements Factory<ApiKeyProvider> {
  private final BootstrapModule module;

  private final Provider<AccountManager> accountManagerProvider;

  public BootstrapModule_ProvideApiKeyProviderFactory(
      BootstrapModule module, Provider<AccountManager> accountManagerProvider) {
    // Java assert statements run only when assertions are enabled; otherwise a null argument is
    // stored and fails later inside get.
    assert module != null;
    this.module = module;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ApiKeyProvider get() {
    ApiKeyProvider provided = module.provideApiKeyProvider(accountManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiKeyProvider> create(
      BootstrapModule module, Provider<AccountManager> accountManagerProvider) {
    return new BootstrapModule_ProvideApiKeyProviderFactory(module, accountManagerProvider);
  }
}
