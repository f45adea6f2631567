/*
 * Creates SearchHistoryBeanGreenDaoImpl objects for Dagger. get takes an Application from
 * applicationProvider and gives it to newInstance, which runs the constructor, so each get call
 * builds a new instance. create wraps a provider without invoking it.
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
public final class SearchHistoryBeanGreenDaoImpl_Factory implements Factory<SearchHistoryBeanGreenDaoImpl> {
  // Queried on every get call rather than at construction.
  public final Provider<Application> applicationProvider;

  public SearchHistoryBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SearchHistoryBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static SearchHistoryBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new SearchHistoryBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static SearchHistoryBeanGreenDaoImpl newInstance(Application application) {
    return new SearchHistoryBeanGreenDaoImpl(application);
  }
}
