/*
 * Dagger factory for UserTagBeanGreenDaoImpl. create wraps the Application provider. get reads
 * from that provider on each call and returns a newly constructed cache from newInstance, so the
 * factory keeps no instance of its own.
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
public final class UserTagBeanGreenDaoImpl_Factory implements Factory<UserTagBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public UserTagBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UserTagBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static UserTagBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new UserTagBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static UserTagBeanGreenDaoImpl newInstance(Application application) {
    return new UserTagBeanGreenDaoImpl(application);
  }
}
