/*
 * Supplies BaseMessageRepository instances to a Dagger component. The component builds the factory
 * through create with two providers, and each get() asks both providers for a value and hands
 * them, in constructor order, to newInstance. newInstance is the plain constructor call, for code
 * that already holds a ServiceManager and a ChatGroupBeanGreenDaoImpl. The factory keeps no state
 * besides the two providers.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new BaseMessageRepository from a newly requested ServiceManager and chat
 * group cache.
 */
@DaggerGenerated
public final class BaseMessageRepository_Factory implements Factory<BaseMessageRepository> {
  /**
   * Read on every get(). Whether it returns one shared ServiceManager depends on how the provider
   * is bound, not on this factory.
   */
  public final Provider<ServiceManager> serviceManagerProvider;

  public final Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider;

  public BaseMessageRepository_Factory(Provider<ServiceManager> serviceManagerProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
    this.chatGroupBeanGreenDaoProvider = chatGroupBeanGreenDaoProvider;
  }

  @Override
  public BaseMessageRepository get() {
    return newInstance(serviceManagerProvider.get(), chatGroupBeanGreenDaoProvider.get());
  }

  public static BaseMessageRepository_Factory create(Provider<ServiceManager> serviceManagerProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    return new BaseMessageRepository_Factory(serviceManagerProvider, chatGroupBeanGreenDaoProvider);
  }

  public static BaseMessageRepository newInstance(ServiceManager serviceManager,
      ChatGroupBeanGreenDaoImpl chatGroupBeanGreenDao) {
    return new BaseMessageRepository(serviceManager, chatGroupBeanGreenDao);
  }
}
