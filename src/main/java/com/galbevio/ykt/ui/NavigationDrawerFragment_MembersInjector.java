/*
 * Fills a NavigationDrawerFragment's injected fields. The supertype injector runs first, then
 * prefs and bus are set from their providers, which are asked again on each injectMembers call.
 * create builds an injector from the same three dependencies.
 */
package com.galbevio.ykt.ui;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<EventBus> busProvider;

  public NavigationDrawerFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector, 
      Provider<SharedPreferences> prefsProvider, 
      Provider<EventBus> busProvider) {
    // These asserts check only when Java assertions are enabled; otherwise a null provider
    // surfaces later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are filled before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.prefs = prefsProvider.get();
    instance.bus = busProvider.get();
  }

  public static MembersInjector<NavigationDrawerFragment> create(
      MembersInjector<Fragment> supertypeInjector, 
      Provider<SharedPreferences> prefsProvider, 
      Provider<EventBus> busProvider) {  
    return new NavigationDrawerFragment_MembersInjector(supertypeInjector, prefsProvider, busProvider);
  }
}
