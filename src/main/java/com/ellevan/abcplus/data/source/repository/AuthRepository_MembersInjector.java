/*
 * injectMembers asks each of its fourteen providers once and passes the value to the matching
 * static setter. AuthRepository_Factory.get() calls the same static setters directly with its own
 * providers and does not create an instance of this class. Each setter writes one public field of
 * AuthRepository and does nothing else, so calling injectMembers again simply replaces every field
 * with what the providers return at that time.
 */
package com.ellevan.abcplus.data.source.repository;

import android.app.Application;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Sets the Application and the thirteen caches on an existing AuthRepository, in the
 * order they are declared.
 */
@DaggerGenerated
public final class AuthRepository_MembersInjector implements MembersInjector<AuthRepository> {
  /**
   * There is no ServiceManager provider here: that dependency goes through the AuthRepository
   * constructor, which must have run before injection.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public final Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanGreenDaoProvider;

  public final Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider;

  public final Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider;

  public final Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdGreenDaoProvider;

  public final Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider;

  public final Provider<DigedBeanGreenDaoImpl> digedBeanGreenDaoProvider;

  public final Provider<CommentedBeanGreenDaoImpl> commentedBeanGreenDaoProvider;

  public final Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanGreenDaoProvider;

  public final Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanGreenDaoProvider;

  public final Provider<CircleListBeanGreenDaoImpl> circleListBeanGreenDaoProvider;

  public final Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider;

  /**
   * Stores the providers without calling them; values are fetched anew on every injectMembers
   * call.
   */
  public AuthRepository_MembersInjector(Provider<Application> applicationProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanGreenDaoProvider,
      Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider,
      Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdGreenDaoProvider,
      Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider,
      Provider<DigedBeanGreenDaoImpl> digedBeanGreenDaoProvider,
      Provider<CommentedBeanGreenDaoImpl> commentedBeanGreenDaoProvider,
      Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanGreenDaoProvider,
      Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanGreenDaoProvider,
      Provider<CircleListBeanGreenDaoImpl> circleListBeanGreenDaoProvider,
      Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider) {
    // Kept as given without a null check; a null provider fails during injectMembers once its turn
    // comes, leaving the fields written before it already set.
    this.applicationProvider = applicationProvider;
    this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
    this.topDynamicBeanGreenDaoProvider = topDynamicBeanGreenDaoProvider;
    this.dynamicToolBeanGreenDaoProvider = dynamicToolBeanGreenDaoProvider;
    this.dynamicCommentBeanGreenDaoProvider = dynamicCommentBeanGreenDaoProvider;
    this.hotExcluedIdGreenDaoProvider = hotExcluedIdGreenDaoProvider;
    this.feedTypeGreenDaoProvider = feedTypeGreenDaoProvider;
    this.digedBeanGreenDaoProvider = digedBeanGreenDaoProvider;
    this.commentedBeanGreenDaoProvider = commentedBeanGreenDaoProvider;
    this.systemConversationBeanGreenDaoProvider = systemConversationBeanGreenDaoProvider;
    this.rechargeSuccessBeanGreenDaoProvider = rechargeSuccessBeanGreenDaoProvider;
    this.circleListBeanGreenDaoProvider = circleListBeanGreenDaoProvider;
    this.userTagBeanGreenDaoProvider = userTagBeanGreenDaoProvider;
  }

  /**
   * Typed as the MembersInjector interface, so holders of the result see only injectMembers.
   */
  public static MembersInjector<AuthRepository> create(Provider<Application> applicationProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanGreenDaoProvider,
      Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider,
      Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdGreenDaoProvider,
      Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider,
      Provider<DigedBeanGreenDaoImpl> digedBeanGreenDaoProvider,
      Provider<CommentedBeanGreenDaoImpl> commentedBeanGreenDaoProvider,
      Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanGreenDaoProvider,
      Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanGreenDaoProvider,
      Provider<CircleListBeanGreenDaoImpl> circleListBeanGreenDaoProvider,
      Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider) {
    return new AuthRepository_MembersInjector(applicationProvider, userInfoBeanGreenDaoProvider, dynamicDetailBeanGreenDaoProvider, topDynamicBeanGreenDaoProvider, dynamicToolBeanGreenDaoProvider, dynamicCommentBeanGreenDaoProvider, hotExcluedIdGreenDaoProvider, feedTypeGreenDaoProvider, digedBeanGreenDaoProvider, commentedBeanGreenDaoProvider, systemConversationBeanGreenDaoProvider, rechargeSuccessBeanGreenDaoProvider, circleListBeanGreenDaoProvider, userTagBeanGreenDaoProvider);
  }

  /**
   * Walks the fields in the same order as AuthRepository_Factory.get(), so both routes give the
   * same field values from the same providers.
   */
  @Override
  public void injectMembers(AuthRepository instance) {
    // The instance must not be null; the first field write would throw a NullPointerException.
    injectApplication(instance, applicationProvider.get());
    injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
    injectTopDynamicBeanGreenDao(instance, topDynamicBeanGreenDaoProvider.get());
    injectDynamicToolBeanGreenDao(instance, dynamicToolBeanGreenDaoProvider.get());
    injectDynamicCommentBeanGreenDao(instance, dynamicCommentBeanGreenDaoProvider.get());
    injectHotExcluedIdGreenDao(instance, hotExcluedIdGreenDaoProvider.get());
    injectFeedTypeGreenDao(instance, feedTypeGreenDaoProvider.get());
    injectDigedBeanGreenDao(instance, digedBeanGreenDaoProvider.get());
    injectCommentedBeanGreenDao(instance, commentedBeanGreenDaoProvider.get());
    injectSystemConversationBeanGreenDao(instance, systemConversationBeanGreenDaoProvider.get());
    injectRechargeSuccessBeanGreenDao(instance, rechargeSuccessBeanGreenDaoProvider.get());
    injectCircleListBeanGreenDao(instance, circleListBeanGreenDaoProvider.get());
    // The last write; after it clearAuthBean(true) has all twelve of the tables it clears.
    injectUserTagBeanGreenDao(instance, userTagBeanGreenDaoProvider.get());
  }

  /**
   * Sets the context that getAuthBean, saveAuthBean, clearAuthBean and clearThridAuth hand to
   * SharePreferenceUtils; getAuthBean needs it only when AppApplication.currentAuth() is null.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.application")
  public static void injectApplication(AuthRepository instance, Application application) {
    // A direct write to a public field; if that field were made private, this line and each setter
    // below would stop compiling.
    instance.application = application;
  }

  /**
   * Cleared by clearAuthBean(true) and handed out by getUserInfoBeanGreenDao.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.userInfoBeanGreenDao")
  public static void injectUserInfoBeanGreenDao(AuthRepository instance, UserInfoBeanGreenDaoImpl userInfoBeanGreenDao) {
    instance.userInfoBeanGreenDao = userInfoBeanGreenDao;
  }

  /**
   * Cleared by clearAuthBean(true) and returned by getDynamicDetailBeanGreenDao.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.dynamicDetailBeanGreenDao")
  public static void injectDynamicDetailBeanGreenDao(AuthRepository instance, DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao) {
    instance.dynamicDetailBeanGreenDao = dynamicDetailBeanGreenDao;
  }

  /**
   * AuthRepository uses this cache only to clear it in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.topDynamicBeanGreenDao")
  public static void injectTopDynamicBeanGreenDao(AuthRepository instance, TopDynamicBeanGreenDaoImpl topDynamicBeanGreenDao) {
    instance.topDynamicBeanGreenDao = topDynamicBeanGreenDao;
  }

  /**
   * The dynamic tool cache has one use in AuthRepository, the clear in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.dynamicToolBeanGreenDao")
  public static void injectDynamicToolBeanGreenDao(AuthRepository instance, DynamicToolBeanGreenDaoImpl dynamicToolBeanGreenDao) {
    instance.dynamicToolBeanGreenDao = dynamicToolBeanGreenDao;
  }

  /**
   * Cleared by clearAuthBean(true) and returned by getDynamicCommentBeanGreenDao.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.dynamicCommentBeanGreenDao")
  public static void injectDynamicCommentBeanGreenDao(AuthRepository instance, DynamicCommentBeanGreenDaoImpl dynamicCommentBeanGreenDao) {
    instance.dynamicCommentBeanGreenDao = dynamicCommentBeanGreenDao;
  }

  /**
   * Used by AuthRepository only in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.hotExcluedIdGreenDao")
  public static void injectHotExcluedIdGreenDao(AuthRepository instance, HotExcluedIdGreenDaoImpl hotExcluedIdGreenDao) {
    instance.hotExcluedIdGreenDao = hotExcluedIdGreenDao;
  }

  /**
   * The one cache that clearAuthBean leaves in place; AuthRepository only returns it from
   * getFeedTypeBeanDao.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.feedTypeGreenDao")
  public static void injectFeedTypeGreenDao(AuthRepository instance, FeedTypeGreenDaoImpl feedTypeGreenDao) {
    instance.feedTypeGreenDao = feedTypeGreenDao;
  }

  /**
   * Used by AuthRepository only in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.digedBeanGreenDao")
  public static void injectDigedBeanGreenDao(AuthRepository instance, DigedBeanGreenDaoImpl digedBeanGreenDao) {
    instance.digedBeanGreenDao = digedBeanGreenDao;
  }

  /**
   * Used by AuthRepository only in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.commentedBeanGreenDao")
  public static void injectCommentedBeanGreenDao(AuthRepository instance, CommentedBeanGreenDaoImpl commentedBeanGreenDao) {
    instance.commentedBeanGreenDao = commentedBeanGreenDao;
  }

  /**
   * Used by AuthRepository only in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.systemConversationBeanGreenDao")
  public static void injectSystemConversationBeanGreenDao(AuthRepository instance, SystemConversationBeanGreenDaoImpl systemConversationBeanGreenDao) {
    instance.systemConversationBeanGreenDao = systemConversationBeanGreenDao;
  }

  /**
   * Used by AuthRepository only in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.rechargeSuccessBeanGreenDao")
  public static void injectRechargeSuccessBeanGreenDao(AuthRepository instance, RechargeSuccessBeanGreenDaoImpl rechargeSuccessBeanGreenDao) {
    instance.rechargeSuccessBeanGreenDao = rechargeSuccessBeanGreenDao;
  }

  /**
   * Used by AuthRepository only in clearAuthBean(true).
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.circleListBeanGreenDao")
  public static void injectCircleListBeanGreenDao(AuthRepository instance, CircleListBeanGreenDaoImpl circleListBeanGreenDao) {
    instance.circleListBeanGreenDao = circleListBeanGreenDao;
  }

  /**
   * Cleared by clearAuthBean(true), where it is the last table emptied, and returned by
   * getUserTagDao.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.AuthRepository.userTagBeanGreenDao")
  public static void injectUserTagBeanGreenDao(AuthRepository instance, UserTagBeanGreenDaoImpl userTagBeanGreenDao) {
    instance.userTagBeanGreenDao = userTagBeanGreenDao;
  }
}
