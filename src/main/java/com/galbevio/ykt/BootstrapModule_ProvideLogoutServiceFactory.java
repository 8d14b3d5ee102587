/*
 * Dagger factory for LogoutService: get requests a Context and an AccountManager from their
 * providers, in that order, and passes both to BootstrapModule.provideLogoutService.
 */
package com.galbevio.ykt;

import android.accounts.AccountManager;
import android.content.Context;

import com.galbevio.ykt.authenticator.LogoutService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvideLogoutServiceFactory
    implements Factory<LogoutService> {
  private final BootstrapModule module;

  /**
   * Context is requested as a plain unqualified binding, so whatever Context the component binds
   * is what the logout service receives.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public BootstrapModule_ProvideLogoutServiceFactory(
      BootstrapModule module,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public LogoutService get() {
    LogoutService provided =
        module.provideLogoutService(contextProvider.get(), accountManagerProvider.get());
    // A null from the module method becomes an immediate NullPointerException with a fixed
    // message, rather than letting a null reach the injected field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LogoutService> create(
      BootstrapModule module,
      Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new BootstrapModule_ProvideLogoutServiceFactory(
        module, contextProvider, accountManagerProvider);
  }
}
