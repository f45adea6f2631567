/*
 * Creates PostDraftBeanGreenDaoImpl objects for Dagger: create stores the Application provider,
 * and get() resolves it and forwards the Application to newInstance.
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
public final class PostDraftBeanGreenDaoImpl_Factory implements Factory<PostDraftBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public PostDraftBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PostDraftBeanGreenDaoImpl get() {
    // Does no caching, so each call constructs a new DAO wrapper around the current Application.
    return newInstance(applicationProvider.get());
  }

  public static PostDraftBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new PostDraftBeanGreenDaoImpl_Factory(applicationProvider);
  }

  // Direct construction path, shared by get() and by callers that already hold the Application.
  public static PostDraftBeanGreenDaoImpl newInstance(Application application) {
    return new PostDraftBeanGreenDaoImpl(application);
  }
}
