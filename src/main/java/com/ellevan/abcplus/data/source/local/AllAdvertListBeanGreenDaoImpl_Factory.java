/*
 * A Dagger factory for AllAdvertListBeanGreenDaoImpl. get takes the current Application from its
 * provider and hands it to newInstance, so each call returns a freshly constructed instance.
 * create wraps a provider in a new factory, and newInstance calls the constructor directly with an
 * Application.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class AllAdvertListBeanGreenDaoImpl_Factory implements Factory<AllAdvertListBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public AllAdvertListBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AllAdvertListBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static AllAdvertListBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new AllAdvertListBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static AllAdvertListBeanGreenDaoImpl newInstance(Application application) {
    return new AllAdvertListBeanGreenDaoImpl(application);
  }
}
