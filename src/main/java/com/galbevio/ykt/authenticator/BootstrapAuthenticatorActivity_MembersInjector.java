/*
 * Fills BootstrapAuthenticatorActivity's injected field for Dagger. injectMembers first lets the
 * AppCompatActivity injector handle inherited members, then sets bootstrapService from its
 * provider. The activity calls this through the component in its onCreate.
 */
package com.galbevio.ykt.authenticator;

import android.support.v7.app.AppCompatActivity;

import com.galbevio.ykt.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootstrapAuthenticatorActivity_MembersInjector
    implements MembersInjector<BootstrapAuthenticatorActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BootstrapAuthenticatorActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BootstrapAuthenticatorActivity instance) {
    // A null activity is refused at once, before the supertype injector sees it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype runs first, so members declared higher up are set before this class's own
    // field.
    supertypeInjector.injectMembers(instance);
    // The provider is asked again on every injection. provideBootstrapService is unscoped, so each
    // activity gets its own service.
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BootstrapAuthenticatorActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<BootstrapService> bootstrapServiceProvider) {
    return new BootstrapAuthenticatorActivity_MembersInjector(
        supertypeInjector, bootstrapServiceProvider);
  }
}
