/*
 * Dagger factory for UserInfoBeanGreenDaoImpl. get takes the Application from the wrapped provider
 * at call time and builds a new cache through newInstance. No instance is kept between calls.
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
public final class UserInfoBeanGreenDaoImpl_Factory implements Factory<UserInfoBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public UserInfoBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UserInfoBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static UserInfoBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new UserInfoBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static UserInfoBeanGreenDaoImpl newInstance(Application application) {
    return new UserInfoBeanGreenDaoImpl(application);
  }
}
