/*
 * Dagger members injector for BusArrivingReminderManager: it holds a BootstrapService provider
 * and, in injectMembers, assigns the provider's result to the manager's bootstrapService field.
 * Instances come from create. A null target throws NullPointerException rather than being skipped.
 */
package com.galbevio.ykt.model;

import com.galbevio.ykt.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BusArrivingReminderManager_MembersInjector implements MembersInjector<BusArrivingReminderManager> {
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BusArrivingReminderManager_MembersInjector(Provider<BootstrapService> bootstrapServiceProvider) {  
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BusArrivingReminderManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // This class writes the field directly from the same package, so bootstrapService cannot be
    // private in the manager.
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BusArrivingReminderManager> create(Provider<BootstrapService> bootstrapServiceProvider) {  
      return new BusArrivingReminderManager_MembersInjector(bootstrapServiceProvider);
  }
}
