/*
 * Fills a BootstrapFragment's injected members in two steps. The Fragment superclass injector runs
 * first, then the bus and bootstrapService fields are each set from their own provider. Nothing is
 * cached, so every injectMembers call asks both providers again.
 */
package com.galbevio.ykt.ui;

import android.support.v4.app.Fragment;

import com.galbevio.ykt.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class BootstrapFragment_MembersInjector implements MembersInjector<BootstrapFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<EventBus> busProvider;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BootstrapFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<EventBus> busProvider,
      Provider<BootstrapService> bootstrapServiceProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BootstrapFragment instance) {
    // A null fragment fails fast with this message, before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members go in first, then this class's two fields in order; a provider that throws
    // leaves the fields after it unset.
    supertypeInjector.injectMembers(instance);
    instance.bus = busProvider.get();
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BootstrapFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<EventBus> busProvider,
      Provider<BootstrapService> bootstrapServiceProvider) {
    return new BootstrapFragment_MembersInjector(
        supertypeInjector, busProvider, bootstrapServiceProvider);
  }
}
