/*
 * Dagger factory for ChatGroupBeanGreenDaoImpl: create wraps an Application provider, and each
 * get() call asks the provider for the Application and builds a new instance through newInstance,
 * so nothing here caches the instance.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatGroupBeanGreenDaoImpl_Factory implements Factory<ChatGroupBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public ChatGroupBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ChatGroupBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static ChatGroupBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new ChatGroupBeanGreenDaoImpl_Factory(applicationProvider);
  }

  // Used directly when the Application is already at hand, skipping the provider.
  public static ChatGroupBeanGreenDaoImpl newInstance(Application application) {
    return new ChatGroupBeanGreenDaoImpl(application);
  }
}
