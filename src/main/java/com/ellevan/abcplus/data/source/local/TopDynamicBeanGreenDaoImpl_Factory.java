/*
 * Dagger factory for TopDynamicBeanGreenDaoImpl. create stores the Application provider. Each get
 * reads the Application from it and constructs a fresh cache through newInstance, keeping nothing
 * between calls.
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
public final class TopDynamicBeanGreenDaoImpl_Factory implements Factory<TopDynamicBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public TopDynamicBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TopDynamicBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static TopDynamicBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new TopDynamicBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static TopDynamicBeanGreenDaoImpl newInstance(Application application) {
    return new TopDynamicBeanGreenDaoImpl(application);
  }
}
