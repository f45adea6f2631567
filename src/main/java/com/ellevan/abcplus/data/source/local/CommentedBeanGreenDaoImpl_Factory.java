/*
 * Dagger factory for CommentedBeanGreenDaoImpl. It keeps the Application provider given to create,
 * and each get() pulls the Application from it and constructs a new cache through newInstance;
 * nothing besides the provider is stored between calls.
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
public final class CommentedBeanGreenDaoImpl_Factory implements Factory<CommentedBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public CommentedBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CommentedBeanGreenDaoImpl get() {
    return newInstance(applicationProvider.get());
  }

  public static CommentedBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new CommentedBeanGreenDaoImpl_Factory(applicationProvider);
  }

  // Builds the cache straight from an Application, bypassing the provider.
  public static CommentedBeanGreenDaoImpl newInstance(Application application) {
    return new CommentedBeanGreenDaoImpl(application);
  }
}
