/*
 * Supplies HotExcluedIdGreenDaoImpl instances to Dagger: get() pulls the Application from the
 * stored provider and hands it to newInstance, which calls the constructor.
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
public final class HotExcluedIdGreenDaoImpl_Factory implements Factory<HotExcluedIdGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public HotExcluedIdGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public HotExcluedIdGreenDaoImpl get() {
    // Builds a new object on every call, because this factory keeps no instance of its own; any
    // sharing must come from whatever wraps the factory.
    return newInstance(applicationProvider.get());
  }

  public static HotExcluedIdGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new HotExcluedIdGreenDaoImpl_Factory(applicationProvider);
  }

  public static HotExcluedIdGreenDaoImpl newInstance(Application application) {
    return new HotExcluedIdGreenDaoImpl(application);
  }
}
