/*
 * Dagger Factory for FeedTypeGreenDaoImpl. Each get() reads the Application from the provider
 * again and passes it to the constructor through newInstance, so every call gives a new instance.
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
public final class FeedTypeGreenDaoImpl_Factory implements Factory<FeedTypeGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public FeedTypeGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FeedTypeGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static FeedTypeGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new FeedTypeGreenDaoImpl_Factory(applicationProvider);
  }

  // Builds the instance straight from an Application, without going through a provider.
  public static FeedTypeGreenDaoImpl newInstance(Application application) {
    return new FeedTypeGreenDaoImpl(application);
  }
}
