/*
 * Dagger factory for NotificationManager. Each get() takes a Context from the provider and calls
 * AndroidModule.provideNotificationManager, which casts getSystemService's answer. The factory
 * stores nothing between calls.
 */
package com.galbevio.ykt;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidModule_ProvideNotificationManagerFactory implements Factory<NotificationManager> {
  private final AndroidModule module;

  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideNotificationManagerFactory(
      AndroidModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    NotificationManager provided = module.provideNotificationManager(contextProvider.get());
    // getSystemService may return null. That null becomes a NullPointerException here rather than
    // an injected null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<NotificationManager> create(
      AndroidModule module, Provider<Context> contextProvider) {
    return new AndroidModule_ProvideNotificationManagerFactory(module, contextProvider);
  }
}
