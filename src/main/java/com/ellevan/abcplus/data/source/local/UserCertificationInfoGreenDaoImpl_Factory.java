/*
 * Dagger factory for UserCertificationInfoGreenDaoImpl. The static create wraps an Application
 * provider. get pulls the Application from it each time and passes it to newInstance, which
 * constructs and returns a new cache. The factory itself holds only the provider, never a built
 * instance.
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
public final class UserCertificationInfoGreenDaoImpl_Factory implements Factory<UserCertificationInfoGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public UserCertificationInfoGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UserCertificationInfoGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static UserCertificationInfoGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new UserCertificationInfoGreenDaoImpl_Factory(applicationProvider);
  }

  public static UserCertificationInfoGreenDaoImpl newInstance(Application application) {
    return new UserCertificationInfoGreenDaoImpl(application);
  }
}
