package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A Dagger factory for BackgroundRequestTaskBeanGreenDaoImpl. It keeps an Application provider,
 * and on each get it reads that provider and passes the result to newInstance, which calls the
 * constructor. So each get yields a new instance, and create is the static way to build the
 * factory itself.
 */
@DaggerGenerated
public final class BackgroundRequestTaskBeanGreenDaoImpl_Factory implements Factory<BackgroundRequestTaskBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public BackgroundRequestTaskBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BackgroundRequestTaskBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static BackgroundRequestTaskBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new BackgroundRequestTaskBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static BackgroundRequestTaskBeanGreenDaoImpl newInstance(Application application) {
    return new BackgroundRequestTaskBeanGreenDaoImpl(application);
  }
}
