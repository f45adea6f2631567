/*
 * Dagger Factory for FollowFansBeanGreenDaoImpl. It holds an Application Provider and builds a new
 * object from the provider's current Application on every get() call, using the one-argument
 * constructor through newInstance.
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
public final class FollowFansBeanGreenDaoImpl_Factory implements Factory<FollowFansBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public FollowFansBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FollowFansBeanGreenDaoImpl get() {
    // Nothing is cached here, so two calls return two separate objects.
    return newInstance(applicationProvider.get());
  }

  public static FollowFansBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new FollowFansBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static FollowFansBeanGreenDaoImpl newInstance(Application application) {
    return new FollowFansBeanGreenDaoImpl(application);
  }
}
