/*
 * Fills the injected fields of a BootstrapActivity. It first applies whatever the
 * AppCompatActivity injector sets, then the event bus and the BootstrapService, each taken from
 * its provider on every call.
 */
package com.galbevio.ykt.ui;

import android.support.v7.app.AppCompatActivity;

import com.galbevio.ykt.core.BootstrapService;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class BootstrapActivity_MembersInjector implements MembersInjector<BootstrapActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<EventBus> busProvider;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BootstrapActivity_MembersInjector(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<EventBus> busProvider,
      Provider<BootstrapService> bootstrapServiceProvider) {  
    // These checks run only with Java assertions enabled. Without them a null provider is stored
    // and fails only when injectMembers uses it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BootstrapActivity instance) {
    // A null instance is rejected before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.bus = busProvider.get();
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  /**
   * Returns a new injector over the three arguments, typed as MembersInjector.
   */
  public static MembersInjector<BootstrapActivity> create(
      MembersInjector<AppCompatActivity> supertypeInjector,
      Provider<EventBus> busProvider,
      Provider<BootstrapService> bootstrapServiceProvider) {  
      return new BootstrapActivity_MembersInjector(
      supertypeInjector, busProvider, bootstrapServiceProvider);
  }
}
