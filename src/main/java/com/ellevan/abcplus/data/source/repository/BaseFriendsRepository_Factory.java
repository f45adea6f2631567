/*
 * Dagger's factory for BaseFriendsRepository, combining constructor injection and field injection.
 * get() first passes the ServiceManager to newInstance, then calls the static setters of
 * BaseFriendsRepository_MembersInjector, one for each @Inject field. Each get() asks all four
 * providers again and returns a new repository. The order matters: the fields are set only after
 * the constructor has returned, so the constructor cannot use them.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a BaseFriendsRepository from the ServiceManager, then sets its three fields.
 */
@DaggerGenerated
public final class BaseFriendsRepository_Factory implements Factory<BaseFriendsRepository> {
  /**
   * Only this provider feeds the constructor; the other three feed the fields.
   */
  public final Provider<ServiceManager> serviceManagerProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public final Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider;

  public BaseFriendsRepository_Factory(Provider<ServiceManager> serviceManagerProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    this.chatGroupBeanGreenDaoProvider = chatGroupBeanGreenDaoProvider;
  }

  @Override
  public BaseFriendsRepository get() {
    // The constructor reads only the user info client from the ServiceManager.
    BaseFriendsRepository instance = newInstance(serviceManagerProvider.get());
    // Calling the static setters directly means no MembersInjector object is created here.
    BaseFriendsRepository_MembersInjector.injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    BaseFriendsRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    BaseFriendsRepository_MembersInjector.injectChatGroupBeanGreenDao(instance, chatGroupBeanGreenDaoProvider.get());
    // The instance is returned only after all three fields are set.
    return instance;
  }

  public static BaseFriendsRepository_Factory create(Provider<ServiceManager> serviceManagerProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    return new BaseFriendsRepository_Factory(serviceManagerProvider, upLoadRepositoryProvider, userInfoBeanGreenDaoProvider, chatGroupBeanGreenDaoProvider);
  }

  /**
   * Builds the repository without field injection, so upLoadRepository and both DAOs stay null
   * until they are injected.
   */
  public static BaseFriendsRepository newInstance(ServiceManager serviceManager) {
    return new BaseFriendsRepository(serviceManager);
  }
}
