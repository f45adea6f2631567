package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new EditGroupOwnerRepository from a newly requested ServiceManager; no instance is kept. Its injected
 * fields are left unset; the components set them through the members injectors.
 */
@DaggerGenerated
public final class EditGroupOwnerRepository_Factory implements Factory<EditGroupOwnerRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public EditGroupOwnerRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public EditGroupOwnerRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static EditGroupOwnerRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new EditGroupOwnerRepository_Factory(serviceManagerProvider);
  }

  public static EditGroupOwnerRepository newInstance(ServiceManager serviceManager) {
    return new EditGroupOwnerRepository(serviceManager);
  }
}
