/*
 * Lets Dagger supply AuthRepository, whose constructor takes only the ServiceManager while the
 * Application and the thirteen caches are public fields that must be set afterwards. The factory
 * holds one provider per dependency, fifteen in all, and asks none of them for a value until
 * get(). Each get() asks every provider once and hands back a repository whose injected fields are
 * all set, which clearAuthBean and the preference reads of getAuthBean depend on. newInstance
 * skips that second step.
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
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an AuthRepository from the ServiceManager, then sets the Application and the caches
 * through AuthRepository_MembersInjector.
 */
@DaggerGenerated
public final class AuthRepository_Factory implements Factory<AuthRepository> {
  /**
   * The only provider whose value reaches the constructor, which takes the user-info and common
   * clients from it once; later requests of that repository use those two clients.
   */
  public final Provider<ServiceManager> serviceManagerProvider;

  /**
   * Its value becomes the context for every preference read and write in AuthRepository:
   * getAuthBean uses it when AppApplication holds no session, and saveAuthBean with a non-null
   * bean, clearAuthBean and clearThridAuth use it on each call.
   */
  public final Provider<Application> applicationProvider;

  /**
   * Of the thirteen cache providers starting here, all but the feed-type one feed the tables that
   * clearAuthBean(true) empties.
   */
  public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public final Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanGreenDaoProvider;

  public final Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider;

  public final Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider;

  public final Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdGreenDaoProvider;

  /**
   * The feed-type cache is not cleared by clearAuthBean; AuthRepository only hands it out through
   * getFeedTypeBeanDao.
   */
  public final Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider;

  public final Provider<DigedBeanGreenDaoImpl> digedBeanGreenDaoProvider;

  public final Provider<CommentedBeanGreenDaoImpl> commentedBeanGreenDaoProvider;

  public final Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanGreenDaoProvider;

  public final Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanGreenDaoProvider;

  public final Provider<CircleListBeanGreenDaoImpl> circleListBeanGreenDaoProvider;

  public final Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider;

  /**
   * Only stores the providers; none is called here, so a dependency that cannot be supplied shows
   * up at the first get(), not when the factory is made.
   */
  public AuthRepository_Factory(Provider<ServiceManager> serviceManagerProvider,
      Provider<Application> applicationProvider,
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
    this.serviceManagerProvider = serviceManagerProvider;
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

  @Override
  public AuthRepository get() {
    // The constructor runs first with the value from serviceManagerProvider; until the setters
    // below run, application and every cache field of this instance are still null.
    AuthRepository instance = newInstance(serviceManagerProvider.get());
    // The setters are plain field writes that do not read one another, so their order does not
    // change the result; they only need to finish before the instance is returned.
    AuthRepository_MembersInjector.injectApplication(instance, applicationProvider.get());
    AuthRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectTopDynamicBeanGreenDao(instance, topDynamicBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectDynamicToolBeanGreenDao(instance, dynamicToolBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectDynamicCommentBeanGreenDao(instance, dynamicCommentBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectHotExcluedIdGreenDao(instance, hotExcluedIdGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectFeedTypeGreenDao(instance, feedTypeGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectDigedBeanGreenDao(instance, digedBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectCommentedBeanGreenDao(instance, commentedBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectSystemConversationBeanGreenDao(instance, systemConversationBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectRechargeSuccessBeanGreenDao(instance, rechargeSuccessBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectCircleListBeanGreenDao(instance, circleListBeanGreenDaoProvider.get());
    AuthRepository_MembersInjector.injectUserTagBeanGreenDao(instance, userTagBeanGreenDaoProvider.get());
    // A new instance on each call; the factory keeps none. Separate instances still share one
    // session, since getAuthBean and saveAuthBean go through AppApplication and the preferences
    // rather than through fields of the repository.
    return instance;
  }

  /**
   * Same argument order as the constructor, which follows the field order of AuthRepository:
   * ServiceManager, Application, then the caches from userInfo to userTag.
   */
  public static AuthRepository_Factory create(Provider<ServiceManager> serviceManagerProvider,
      Provider<Application> applicationProvider,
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
    return new AuthRepository_Factory(serviceManagerProvider, applicationProvider, userInfoBeanGreenDaoProvider, dynamicDetailBeanGreenDaoProvider, topDynamicBeanGreenDaoProvider, dynamicToolBeanGreenDaoProvider, dynamicCommentBeanGreenDaoProvider, hotExcluedIdGreenDaoProvider, feedTypeGreenDaoProvider, digedBeanGreenDaoProvider, commentedBeanGreenDaoProvider, systemConversationBeanGreenDaoProvider, rechargeSuccessBeanGreenDaoProvider, circleListBeanGreenDaoProvider, userTagBeanGreenDaoProvider);
  }

  /**
   * Runs only the constructor, so the result has a null application and null caches; whoever uses
   * it must set them, for example with AuthRepository_MembersInjector.injectMembers, before
   * calling clearAuthBean(true) or any method that reaches the preferences.
   */
  public static AuthRepository newInstance(ServiceManager serviceManager) {
    return new AuthRepository(serviceManager);
  }
}
