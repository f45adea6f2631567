/*
 * Dagger factory for SystemConversationBeanGreenDaoImpl. get fetches the Application from the
 * wrapped provider on each call and gives it to newInstance, which calls the constructor directly.
 * No instance is cached here, so two get calls give two separate cache objects over the same
 * shared session.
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
public final class SystemConversationBeanGreenDaoImpl_Factory implements Factory<SystemConversationBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public SystemConversationBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SystemConversationBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static SystemConversationBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new SystemConversationBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static SystemConversationBeanGreenDaoImpl newInstance(Application application) {
    return new SystemConversationBeanGreenDaoImpl(application);
  }
}
