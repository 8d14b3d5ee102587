/*
 * Dagger factory that builds the RestAdapterRequestInterceptor from a UserAgentProvider through
 * BootstrapModule.provideRestAdapterRequestInterceptor. Both RestAdapter factories, YKT and ZNC,
 * take an interceptor provider of this type.
 */
package com.galbevio.ykt;

import com.galbevio.ykt.core.RestAdapterRequestInterceptor;
import com.galbevio.ykt.core.UserAgentProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapModule_ProvideRestAdapterRequestInterceptorFactory
    implements Factory<RestAdapterRequestInterceptor> {
  private final BootstrapModule module;

  private final Provider<UserAgentProvider> userAgentProvider;

  public BootstrapModule_ProvideRestAdapterRequestInterceptorFactory(
      BootstrapModule module, Provider<UserAgentProvider> userAgentProvider) {
    assert module != null;
    this.module = module;
    assert userAgentProvider != null;
    this.userAgentProvider = userAgentProvider;
  }

  @Override
  public RestAdapterRequestInterceptor get() {
    // The user agent provider is resolved on every get; the interceptor is whatever the module
    // method builds from it, and a null result is rejected just below.
    RestAdapterRequestInterceptor provided =
        module.provideRestAdapterRequestInterceptor(userAgentProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapterRequestInterceptor> create(
      BootstrapModule module, Provider<UserAgentProvider> userAgentProvider) {
    return new BootstrapModule_ProvideRestAdapterRequestInterceptorFactory(module, userAgentProvider);
  }
}
