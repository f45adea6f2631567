/*
 * Builds a ChatInfoPresenter. The view goes to the constructor. The application, the initialize
 * step, the dynamic repository, the chat-info repository and the group table are then injected
 * into the new instance. Every get() builds a new presenter and reads every provider again.
 */
package com.ellevan.abcplus.modules.chat.info;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ChatInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ChatInfoPresenter_Factory implements Factory<ChatInfoPresenter> {
  public final Provider<ChatInfoContract.View> rootViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ChatInfoRepository> chatInfoRepositoryProvider;

  /**
   * Supplies the local group table that the presenter writes each loaded or created group into.
   */
  public final Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider;

  public ChatInfoPresenter_Factory(Provider<ChatInfoContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ChatInfoRepository> chatInfoRepositoryProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    this.rootViewProvider = rootViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.chatInfoRepositoryProvider = chatInfoRepositoryProvider;
    this.chatGroupBeanGreenDaoProvider = chatGroupBeanGreenDaoProvider;
  }

  @Override
  public ChatInfoPresenter get() {
    // Injection runs base class first, so the initialize step runs with the application set but
    // while mChatInfoRepository and mChatGroupBeanGreenDao are still null.
    ChatInfoPresenter instance = newInstance(rootViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectInitialize(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ChatInfoPresenter_MembersInjector.injectChatInfoRepository(instance, chatInfoRepositoryProvider.get());
    // getGroupInfo and createGroup both dereference these two fields, so the presenter is usable
    // only after this line.
    ChatInfoPresenter_MembersInjector.injectChatGroupBeanGreenDao(instance, chatGroupBeanGreenDaoProvider.get());
    return instance;
  }

  /**
   * Stores the five providers without reading them.
   */
  public static ChatInfoPresenter_Factory create(Provider<ChatInfoContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ChatInfoRepository> chatInfoRepositoryProvider,
      Provider<ChatGroupBeanGreenDaoImpl> chatGroupBeanGreenDaoProvider) {
    return new ChatInfoPresenter_Factory(rootViewProvider, applicationProvider, baseDynamicRepositoryProvider, chatInfoRepositoryProvider, chatGroupBeanGreenDaoProvider);
  }

  /**
   * Runs only the constructor; a presenter from here has no repositories until the members
   * injector fills them.
   */
  public static ChatInfoPresenter newInstance(ChatInfoContract.View rootView) {
    return new ChatInfoPresenter(rootView);
  }
}
