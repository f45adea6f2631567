/*
 * Dagger's factory for BaseCircleRepository: get() takes a ServiceManager from the provider and
 * passes it to newInstance, which calls the @Inject constructor.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new BaseCircleRepository from a newly requested ServiceManager; no instance is kept.
 */
@DaggerGenerated
public final class BaseCircleRepository_Factory implements Factory<BaseCircleRepository> {
  /**
   * Whether repositories share one ServiceManager depends only on how this provider is bound.
   */
  public final Provider<ServiceManager> serviceManagerProvider;

  public BaseCircleRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public BaseCircleRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static BaseCircleRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new BaseCircleRepository_Factory(serviceManagerProvider);
  }

  /**
   * Lets callers that already hold a ServiceManager build the repository without a provider.
   */
  public static BaseCircleRepository newInstance(ServiceManager serviceManager) {
    return new BaseCircleRepository(serviceManager);
  }
}
