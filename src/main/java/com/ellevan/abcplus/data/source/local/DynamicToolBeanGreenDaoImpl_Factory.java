/*
 * Builds DynamicToolBeanGreenDaoImpl instances for Dagger. get asks applicationProvider for the
 * Application and passes it to newInstance, which calls the constructor, so every get call returns
 * a new object. create wraps a provider without invoking it.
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
public final class DynamicToolBeanGreenDaoImpl_Factory implements Factory<DynamicToolBeanGreenDaoImpl> {
  // Consulted on each get call, not when the factory is constructed.
  public final Provider<Application> applicationProvider;

  public DynamicToolBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DynamicToolBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static DynamicToolBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new DynamicToolBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static DynamicToolBeanGreenDaoImpl newInstance(Application application) {
    return new DynamicToolBeanGreenDaoImpl(application);
  }
}
