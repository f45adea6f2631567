/*
 * Dagger Factory for GoodsCategoriesBeanGreenDaoImpl. Each get() asks the Application Provider for
 * its value and builds a new cache object through newInstance, so no instance is shared between
 * calls.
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
public final class GoodsCategoriesBeanGreenDaoImpl_Factory implements Factory<GoodsCategoriesBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public GoodsCategoriesBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GoodsCategoriesBeanGreenDaoImpl get() {
    // The provider is queried on every call, not once when the factory is created.
    return newInstance(applicationProvider.get());
  }

  public static GoodsCategoriesBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new GoodsCategoriesBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static GoodsCategoriesBeanGreenDaoImpl newInstance(Application application) {
    return new GoodsCategoriesBeanGreenDaoImpl(application);
  }
}
