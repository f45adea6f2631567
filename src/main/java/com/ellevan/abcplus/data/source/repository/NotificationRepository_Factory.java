/*
 * Dagger factory for NotificationRepository: get() asks managerProvider for a ServiceManager on
 * every call and passes it to the constructor, and no fields are injected afterwards. create()
 * wraps a provider, while newInstance() builds one directly from a ServiceManager.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class NotificationRepository_Factory implements Factory<NotificationRepository> {
  public final Provider<ServiceManager> managerProvider;

  public NotificationRepository_Factory(Provider<ServiceManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public NotificationRepository get() {
    return newInstance(managerProvider.get());
  }

  public static NotificationRepository_Factory create(Provider<ServiceManager> managerProvider) {
    return new NotificationRepository_Factory(managerProvider);
  }

  public static NotificationRepository newInstance(ServiceManager smanager) {
    return new NotificationRepository(smanager);
  }
}
