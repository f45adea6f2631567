/*
 * Dagger factory for RechargeSuccessBeanGreenDaoImpl. get fetches the Application from
 * applicationProvider and passes it to newInstance, which calls the constructor, so every get call
 * returns a fresh object. create only wraps the given provider and does not call it.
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
public final class RechargeSuccessBeanGreenDaoImpl_Factory implements Factory<RechargeSuccessBeanGreenDaoImpl> {
  // Read each time get runs, not when the factory is built.
  public final Provider<Application> applicationProvider;

  public RechargeSuccessBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public RechargeSuccessBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static RechargeSuccessBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new RechargeSuccessBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static RechargeSuccessBeanGreenDaoImpl newInstance(Application application) {
    return new RechargeSuccessBeanGreenDaoImpl(application);
  }
}
