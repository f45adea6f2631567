/*
 * Dagger Factory for FlushMessageBeanGreenDaoImpl. create wraps an Application Provider, and each
 * get() reads that provider again and hands the Application to the one-argument constructor
 * through newInstance.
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
public final class FlushMessageBeanGreenDaoImpl_Factory implements Factory<FlushMessageBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public FlushMessageBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FlushMessageBeanGreenDaoImpl get() {
    // This factory keeps no instance, so every call constructs a new object.
    return newInstance(applicationProvider.get());
  }

  public static FlushMessageBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new FlushMessageBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static FlushMessageBeanGreenDaoImpl newInstance(Application application) {
    return new FlushMessageBeanGreenDaoImpl(application);
  }
}
