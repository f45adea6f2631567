/*
 * Field injection for BaseFriendsRepository. An instance holds one provider for each @Inject
 * field, and injectMembers asks each provider for a value and stores it. The static setters make
 * the same assignment for callers that already hold the values, such as
 * BaseFriendsRepository_Factory.get(). The fields are written in a fixed order: upload repository,
 * user info DAO, then chat group DAO. The constructor's ServiceManager is not handled here; the
 * factory supplies it.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Sets the three fields BaseFriendsRepository declares; the subclasses' injectors call these
 * static setters too.
 */
@DaggerGenerated
public final class BaseFriendsRepository_MembersInjector implements MembersInjector<BaseFriendsRepository> {
  /**
   * Each provider is asked once per injectMembers call.
   */
  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public final Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider;

  public BaseFriendsRepository_MembersInjector(Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    this.chatGroupBeanGreenDaoProvider = chatGroupBeanGreenDaoProvider;
  }

  /**
   * Returns the interface type, so callers see only injectMembers.
   */
  public static MembersInjector<BaseFriendsRepository> create(Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    return new BaseFriendsRepository_MembersInjector(upLoadRepositoryProvider, userInfoBeanGreenDaoProvider, chatGroupBeanGreenDaoProvider);
  }

  @Override
  public void injectMembers(BaseFriendsRepository instance) {
    // Each setter overwrites whatever the field held before, so injecting an instance twice
    // replaces all three values.
    injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    injectChatGroupBeanGreenDao(instance, chatGroupBeanGreenDaoProvider.get());
  }

  /**
   * The annotation records the full name of the field this setter writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.BaseFriendsRepository.upLoadRepository")
  public static void injectUpLoadRepository(BaseFriendsRepository instance, UpLoadRepository upLoadRepository) {
    // There is no null check, so a null argument stores null in the field.
    instance.upLoadRepository = upLoadRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.BaseFriendsRepository.userInfoBeanGreenDao")
  public static void injectUserInfoBeanGreenDao(BaseFriendsRepository instance, UserInfoBeanGreenDaoImpl userInfoBeanGreenDao) {
    // A plain assignment, which works because the field is public.
    instance.userInfoBeanGreenDao = userInfoBeanGreenDao;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.BaseFriendsRepository.chatGroupBeanGreenDao")
  public static void injectChatGroupBeanGreenDao(BaseFriendsRepository instance, ChatGroupBeanGreenDaoImpl chatGroupBeanGreenDao) {
    // Last of the three writes in injectMembers.
    instance.chatGroupBeanGreenDao = chatGroupBeanGreenDao;
  }
}
