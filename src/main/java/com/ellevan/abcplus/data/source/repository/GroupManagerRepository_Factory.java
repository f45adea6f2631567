package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new GroupManagerRepository from a newly requested ServiceManager; no instance is kept. Its injected
 * fields are left unset; the components set them through the members injectors.
 */
@DaggerGenerated
public final class GroupManagerRepository_Factory implements Factory<GroupManagerRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public GroupManagerRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public GroupManagerRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static GroupManagerRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new GroupManagerRepository_Factory(serviceManagerProvider);
  }

  public static GroupManagerRepository newInstance(ServiceManager serviceManager) {
    return new GroupManagerRepository(serviceManager);
  }
}
