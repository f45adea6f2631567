/*
 * Builds SendDynamicDataBeanV2GreenDaoImpl objects for Dagger. create wraps an Application
 * provider. Each get asks that provider for the Application at call time and passes it to
 * newInstance, which runs the constructor. The factory keeps no instance, so every get returns a
 * new cache object.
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
public final class SendDynamicDataBeanV2GreenDaoImpl_Factory implements Factory<SendDynamicDataBeanV2GreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public SendDynamicDataBeanV2GreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SendDynamicDataBeanV2GreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static SendDynamicDataBeanV2GreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new SendDynamicDataBeanV2GreenDaoImpl_Factory(applicationProvider);
  }

  public static SendDynamicDataBeanV2GreenDaoImpl newInstance(Application application) {
    return new SendDynamicDataBeanV2GreenDaoImpl(application);
  }
}
