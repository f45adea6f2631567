/*
 * Lets Dagger build JpushMessageBeanGreenDaoImpl objects: create wraps an Application provider,
 * and each get() reads that provider and passes the result through newInstance to the constructor.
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
public final class JpushMessageBeanGreenDaoImpl_Factory implements Factory<JpushMessageBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public JpushMessageBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public JpushMessageBeanGreenDaoImpl get() {
    // Returns a fresh instance per call, since nothing is cached here.
    return newInstance(applicationProvider.get());
  }

  public static JpushMessageBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new JpushMessageBeanGreenDaoImpl_Factory(applicationProvider);
  }

  // Static path that skips the provider, for callers that already hold the Application.
  public static JpushMessageBeanGreenDaoImpl newInstance(Application application) {
    return new JpushMessageBeanGreenDaoImpl(application);
  }
}
