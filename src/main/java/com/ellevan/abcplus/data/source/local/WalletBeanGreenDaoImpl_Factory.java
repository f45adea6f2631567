/*
 * Supplies WalletBeanGreenDaoImpl objects to Dagger: get() asks the provider for the Application
 * on each call and passes it to newInstance, so both create paths end in the same constructor
 * call.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for WalletBeanGreenDaoImpl. get() builds a new instance on every call and keeps
 * none itself.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WalletBeanGreenDaoImpl_Factory implements Factory<WalletBeanGreenDaoImpl> {
  public final Provider<Application> applicationProvider;

  public WalletBeanGreenDaoImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public WalletBeanGreenDaoImpl get() {
    // The provider is read here rather than in the constructor, so the Application is looked up
    // only when an instance is requested.
    return newInstance(applicationProvider.get());
  }

  public static WalletBeanGreenDaoImpl_Factory create(Provider<Application> applicationProvider) {
    return new WalletBeanGreenDaoImpl_Factory(applicationProvider);
  }

  public static WalletBeanGreenDaoImpl newInstance(Application application) {
    return new WalletBeanGreenDaoImpl(application);
  }
}
