/*
 * Builds QATopicListBeanGreenDaoImpl objects for Dagger by resolving the stored Application
 * provider in get() and passing the value to newInstance, which calls the @Inject constructor.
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
public final class QATopicListBeanGreenDaoImpl_Factory implements Factory<QATopicListBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public QATopicListBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public QATopicListBeanGreenDaoImpl get() {
    // Each call returns a new object, and this factory keeps no reference to what it returns.
    return newInstance(applicationProvider.get());
  }

  public static QATopicListBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new QATopicListBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static QATopicListBeanGreenDaoImpl newInstance(Application application) {
    return new QATopicListBeanGreenDaoImpl(application);
  }
}
