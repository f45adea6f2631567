/*
 * Lets a Dagger component build InfoRepository. create keeps the ServiceManager provider, and each
 * get() asks it for a manager and passes that to newInstance, which calls the Kotlin class's
 * @Inject constructor. InfoRepository keeps only the info client it reads from the manager during
 * construction, and this factory caches no repository.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new InfoRepository from a newly requested ServiceManager; no instance is kept.
 */
@DaggerGenerated
public final class InfoRepository_Factory implements Factory<InfoRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public InfoRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public InfoRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static InfoRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new InfoRepository_Factory(serviceManagerProvider);
  }

  public static InfoRepository newInstance(ServiceManager serviceManager) {
    return new InfoRepository(serviceManager);
  }
}
