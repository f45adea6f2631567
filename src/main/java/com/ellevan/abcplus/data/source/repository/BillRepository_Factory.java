/*
 * Lets a Dagger component build BillRepository. create stores the ServiceManager provider, and
 * each get() asks it for a manager and passes that to newInstance, which runs the @Inject
 * constructor. BillRepository reads the UserInfoClient from the manager only during construction,
 * so an existing repository keeps the client it was built with.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new BillRepository from a newly requested ServiceManager; no instance is kept.
 */
@DaggerGenerated
public final class BillRepository_Factory implements Factory<BillRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public BillRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public BillRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static BillRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new BillRepository_Factory(serviceManagerProvider);
  }

  public static BillRepository newInstance(ServiceManager serviceManager) {
    return new BillRepository(serviceManager);
  }
}
