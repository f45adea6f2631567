/*
 * Dagger's factory for BaseDynamicRepository: get() resolves the provider and passes the
 * ServiceManager to newInstance, which runs the @Inject constructor.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new BaseDynamicRepository from a newly requested ServiceManager; no instance is kept.
 */
@DaggerGenerated
public final class BaseDynamicRepository_Factory implements Factory<BaseDynamicRepository> {
  /**
   * This provider is asked again on each get(), so whether ServiceManager instances are shared
   * depends on its binding.
   */
  public final Provider<ServiceManager> serviceManagerProvider;

  public BaseDynamicRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public BaseDynamicRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static BaseDynamicRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new BaseDynamicRepository_Factory(serviceManagerProvider);
  }

  /**
   * Bypasses the provider for callers that already hold a ServiceManager.
   */
  public static BaseDynamicRepository newInstance(ServiceManager serviceManager) {
    return new BaseDynamicRepository(serviceManager);
  }
}
