/*
 * Creates SelectFriendsRepository by calling its constructor with a ServiceManager, then injects
 * three fields declared on BaseFriendsRepository: the upload repository and the two local DAO
 * implementations. The injection goes through BaseFriendsRepository_MembersInjector because those
 * fields belong to the parent class. Each get() reads every one of the four providers once.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SelectFriendsRepository_Factory implements Factory<SelectFriendsRepository> {
  public final Provider<ServiceManager> managerProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public final Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider;

  public SelectFriendsRepository_Factory(Provider<ServiceManager> managerProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    this.managerProvider = managerProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    this.chatGroupBeanGreenDaoProvider = chatGroupBeanGreenDaoProvider;
  }

  @Override
  public SelectFriendsRepository get() {
    SelectFriendsRepository instance = newInstance(managerProvider.get());
    // These assignments run only after the constructors of both classes have finished, so neither
    // constructor sees the upload repository or the DAOs.
    BaseFriendsRepository_MembersInjector.injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    BaseFriendsRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    BaseFriendsRepository_MembersInjector.injectChatGroupBeanGreenDao(instance, chatGroupBeanGreenDaoProvider.get());
    return instance;
  }

  public static SelectFriendsRepository_Factory create(Provider<ServiceManager> managerProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    return new SelectFriendsRepository_Factory(managerProvider, upLoadRepositoryProvider, userInfoBeanGreenDaoProvider, chatGroupBeanGreenDaoProvider);
  }

  /**
   * Creates the object through the constructor only, so the returned instance lacks the three
   * injected fields until they are injected separately.
   */
  public static SelectFriendsRepository newInstance(ServiceManager serviceManager) {
    return new SelectFriendsRepository(serviceManager);
  }
}
