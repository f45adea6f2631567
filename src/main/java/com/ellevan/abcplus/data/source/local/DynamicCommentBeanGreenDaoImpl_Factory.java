/*
 * Supplies DynamicCommentBeanGreenDaoImpl objects to Dagger. get reads an Application from the
 * held provider and passes it to newInstance, which calls the constructor. Each get call therefore
 * builds a new object, and create only wraps a provider without calling it.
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
public final class DynamicCommentBeanGreenDaoImpl_Factory implements Factory<DynamicCommentBeanGreenDaoImpl> {
  // Queried on every get call, not when the factory is built, so the Application is fetched as
  // late as possible.
  public final Provider<Application> applicationProvider;

  public DynamicCommentBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DynamicCommentBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static DynamicCommentBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new DynamicCommentBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static DynamicCommentBeanGreenDaoImpl newInstance(Application application) {
    return new DynamicCommentBeanGreenDaoImpl(application);
  }
}
