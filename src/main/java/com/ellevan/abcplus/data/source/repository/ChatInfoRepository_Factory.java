package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new ChatInfoRepository from a newly requested ServiceManager; no instance is kept. Its injected
 * fields are left unset; the components set them through the members injectors.
 */
@DaggerGenerated
public final class ChatInfoRepository_Factory implements Factory<ChatInfoRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public ChatInfoRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public ChatInfoRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static ChatInfoRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new ChatInfoRepository_Factory(serviceManagerProvider);
  }

  public static ChatInfoRepository newInstance(ServiceManager serviceManager) {
    return new ChatInfoRepository(serviceManager);
  }
}
