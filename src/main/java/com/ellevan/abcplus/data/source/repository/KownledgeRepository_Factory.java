/*
 * Lets a Dagger component build KownledgeRepository. create keeps the ServiceManager provider, and
 * each get() asks it for a manager and passes that to newInstance, which calls the Kotlin class's
 * @Inject constructor. The Kotlin defaults sit on the repository's methods, not on its
 * constructor, so the single ServiceManager argument is all that construction needs.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new KownledgeRepository from a newly requested ServiceManager; no instance is kept.
 */
@DaggerGenerated
public final class KownledgeRepository_Factory implements Factory<KownledgeRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public KownledgeRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public KownledgeRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static KownledgeRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new KownledgeRepository_Factory(serviceManagerProvider);
  }

  public static KownledgeRepository newInstance(ServiceManager serviceManager) {
    return new KownledgeRepository(serviceManager);
  }
}
