/*
 * Dagger members injector for LocationManager: injectMembers sets the manager's eventBus field
 * from the EventBus provider and throws NullPointerException on a null target. create wraps a
 * provider in a new injector.
 */
package com.galbevio.ykt.model;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class LocationManager_MembersInjector implements MembersInjector<LocationManager> {
  private final Provider<EventBus> eventBusProvider;

  public LocationManager_MembersInjector(Provider<EventBus> eventBusProvider) {  
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(LocationManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is called on every injection, so whether managers share one bus depends on how
    // that provider is bound.
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<LocationManager> create(Provider<EventBus> eventBusProvider) {  
      return new LocationManager_MembersInjector(eventBusProvider);
  }
}
