/*
 * A Dagger factory that builds an AccountBeanGreenDaoImpl from an Application. Each call to get
 * pulls the Application from the provider and passes it to newInstance, so every call constructs a
 * new instance. The static create and newInstance methods give the same two steps without needing
 * a factory object.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class AccountBeanGreenDaoImpl_Factory implements Factory<AccountBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public AccountBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AccountBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static AccountBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new AccountBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static AccountBeanGreenDaoImpl newInstance(Application application) {
    return new AccountBeanGreenDaoImpl(application);
  }
}
