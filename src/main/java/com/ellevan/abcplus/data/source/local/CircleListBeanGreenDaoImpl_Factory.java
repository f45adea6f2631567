/*
 * Dagger factory that builds CircleListBeanGreenDaoImpl: get() fetches the Application from
 * applicationProvider on every call and passes it to newInstance, which calls the constructor, so
 * each get() returns a fresh object.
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
public final class CircleListBeanGreenDaoImpl_Factory implements Factory<CircleListBeanGreenDaoImpl> {
  // Public and final; set once by the constructor and read on each get().
  public final Provider<Application> applicationProvider;

  public CircleListBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CircleListBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static CircleListBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new CircleListBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static CircleListBeanGreenDaoImpl newInstance(Application application) {
    return new CircleListBeanGreenDaoImpl(application);
  }
}
