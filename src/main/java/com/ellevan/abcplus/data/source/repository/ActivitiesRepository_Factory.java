/*
 * Lets Dagger supply ActivitiesRepository: create wraps a ServiceManager provider, and get()
 * resolves that provider and passes the result to newInstance, which calls the constructor.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new ActivitiesRepository from a newly requested ServiceManager; no instance is kept.
 */
@DaggerGenerated
public final class ActivitiesRepository_Factory implements Factory<ActivitiesRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public ActivitiesRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public ActivitiesRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static ActivitiesRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new ActivitiesRepository_Factory(serviceManagerProvider);
  }

  /**
   * Takes an already resolved ServiceManager, so it builds a repository without any provider;
   * get() goes through it too.
   */
  public static ActivitiesRepository newInstance(ServiceManager serviceManager) {
    return new ActivitiesRepository(serviceManager);
  }
}
