/*
 * Fills a BootstrapFragmentActivity's injected members. The AppCompatActivity superclass injector
 * runs first, then the eventBus field is set from its provider. The provider is asked again on
 * every injectMembers call, so whether two activities share one bus depends on how it is bound.
 */
package com.galbevio.ykt.ui;

import android.support.v7.app.AppCompatActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class BootstrapFragmentActivity_MembersInjector
    implements MembersInjector<BootstrapFragmentActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<EventBus> eventBusProvider;

  public BootstrapFragmentActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<EventBus> eventBusProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    // These asserts only check when Java assertions are enabled; otherwise a null provider is
    // stored here and fails later, inside injectMembers.
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(BootstrapFragmentActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<BootstrapFragmentActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<EventBus> eventBusProvider) {
    return new BootstrapFragmentActivity_MembersInjector(supertypeInjector, eventBusProvider);
  }
}
