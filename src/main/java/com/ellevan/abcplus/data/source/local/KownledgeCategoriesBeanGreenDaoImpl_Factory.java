/*
 * Dagger factory for KownledgeCategoriesBeanGreenDaoImpl, whose constructor is marked @Inject:
 * get() fetches the Application from applicationProvider at call time and passes it to
 * newInstance.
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
public final class KownledgeCategoriesBeanGreenDaoImpl_Factory implements Factory<KownledgeCategoriesBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public KownledgeCategoriesBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public KownledgeCategoriesBeanGreenDaoImpl get() {
    // The provider is queried on every get(), so each call yields a separate DAO object tied to
    // whatever Application the provider returns.
    return newInstance(applicationProvider.get());
  }

  public static KownledgeCategoriesBeanGreenDaoImpl_Factory create(
      Provider<Application> applicationProvider) {
    return new KownledgeCategoriesBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static KownledgeCategoriesBeanGreenDaoImpl newInstance(Application application) {
    return new KownledgeCategoriesBeanGreenDaoImpl(application);
  }
}
