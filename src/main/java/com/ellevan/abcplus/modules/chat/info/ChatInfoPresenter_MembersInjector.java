/*
 * Fills the fields of a ChatInfoPresenter that is already constructed, in the factory's order: the
 * application, the initialize step, the dynamic repository, then mChatInfoRepository and
 * mChatGroupBeanGreenDao. The two static setters write those public fields directly. The factory
 * calls them as well, so both construction paths assign the fields alike and in the same sequence.
 */
package com.ellevan.abcplus.modules.chat.info;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ChatInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ChatInfoPresenter_MembersInjector implements MembersInjector<ChatInfoPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ChatInfoRepository> chatInfoRepositoryProvider;

  public final Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider;

  public ChatInfoPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ChatInfoRepository> chatInfoRepositoryProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.chatInfoRepositoryProvider = chatInfoRepositoryProvider;
    this.chatGroupBeanGreenDaoProvider = chatGroupBeanGreenDaoProvider;
  }

  /**
   * Keeps four providers; their values are fetched only inside injectMembers.
   */
  public static MembersInjector<ChatInfoPresenter> create(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ChatInfoRepository> chatInfoRepositoryProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    return new ChatInfoPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, chatInfoRepositoryProvider, chatGroupBeanGreenDaoProvider);
  }

  @Override
  public void injectMembers(ChatInfoPresenter instance) {
    // The base-class steps come first, so the initialize step sees the application but neither
    // chat-info field.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectInitialize(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Each injectMembers call gets fresh values from every provider, replacing whatever the fields
    // held.
    injectChatInfoRepository(instance, chatInfoRepositoryProvider.get());
    injectChatGroupBeanGreenDao(instance, chatGroupBeanGreenDaoProvider.get());
  }

  /**
   * The annotation names the presenter field this setter assigns; the setter itself is a plain
   * field write.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.chat.info.ChatInfoPresenter.mChatInfoRepository")
  public static void injectChatInfoRepository(ChatInfoPresenter instance, ChatInfoRepository chatInfoRepository) {
    instance.mChatInfoRepository = chatInfoRepository;
  }

  /**
   * Assigns the group table that getGroupInfo and createGroup write to before they notify the
   * view.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.chat.info.ChatInfoPresenter.mChatGroupBeanGreenDao")
  public static void injectChatGroupBeanGreenDao(ChatInfoPresenter instance, ChatGroupBeanGreenDaoImpl chatGroupBeanGreenDao) {
    instance.mChatGroupBeanGreenDao = chatGroupBeanGreenDao;
  }
}
