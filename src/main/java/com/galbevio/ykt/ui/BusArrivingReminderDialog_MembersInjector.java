/*
 * Injects a BusArrivingReminderDialog. The Dialog superclass injector runs first, then
 * notificationManager is taken from its provider. The dialog's confirm listener reads that field,
 * so injection has to finish before the dialog can be confirmed.
 */
package com.galbevio.ykt.ui;

import android.app.Dialog;
import android.app.NotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BusArrivingReminderDialog_MembersInjector
    implements MembersInjector<BusArrivingReminderDialog> {
  private final MembersInjector<Dialog> supertypeInjector;
  private final Provider<NotificationManager> notificationManagerProvider;

  public BusArrivingReminderDialog_MembersInjector(
      MembersInjector<Dialog> supertypeInjector,
      Provider<NotificationManager> notificationManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(BusArrivingReminderDialog instance) {
    // A null dialog is rejected before either injector or provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If the supertype injector throws, notificationManager is never set and stays null.
    supertypeInjector.injectMembers(instance);
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static MembersInjector<BusArrivingReminderDialog> create(
      MembersInjector<Dialog> supertypeInjector,
      Provider<NotificationManager> notificationManagerProvider) {
    return new BusArrivingReminderDialog_MembersInjector(
        supertypeInjector, notificationManagerProvider);
  }
}
