/*
 * Dagger factory for ShopRepository that performs constructor injection only: get() takes a
 * ServiceManager from managerProvider on every call and passes it to new ShopRepository. create()
 * packages the provider, and newInstance() lets callers build one from a ServiceManager they
 * already hold.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ShopRepository_Factory implements Factory<ShopRepository> {
  public final Provider<ServiceManager> managerProvider;

  public ShopRepository_Factory(Provider<ServiceManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public ShopRepository get() {
    return newInstance(managerProvider.get());
  }

  public static ShopRepository_Factory create(Provider<ServiceManager> managerProvider) {
    return new ShopRepository_Factory(managerProvider);
  }

  public static ShopRepository newInstance(ServiceManager manager) {
    return new ShopRepository(manager);
  }
}
