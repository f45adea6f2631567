/*
 * Dagger factory producing DigedBeanGreenDaoImpl; get() asks applicationProvider for the
 * Application each time and hands it to newInstance, which calls the public constructor, so
 * repeated get() calls yield separate objects.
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
public final class DigedBeanGreenDaoImpl_Factory implements Factory<DigedBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public DigedBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DigedBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  // Static entry that only wraps the provider; no cache object is built until get().
  public static DigedBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new DigedBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static DigedBeanGreenDaoImpl newInstance(Application application) {
    return new DigedBeanGreenDaoImpl(application);
  }
}
