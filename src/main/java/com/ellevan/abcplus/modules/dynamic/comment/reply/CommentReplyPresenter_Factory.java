/*
 * Dagger factory that builds a CommentReplyPresenter: the view comes in through the constructor,
 * then the application, a setup step, the dynamic repository and the comment DAO are injected in
 * that order. Each get() makes a new presenter from fresh provider calls; the component decides
 * whether that result is reused.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CommentReplyPresenter_Factory implements Factory<CommentReplyPresenter> {
  /**
   * One provider per dependency; they are only stored here and read each time get() runs.
   */
  public final Provider<CommentReplyContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<DynamicCommentBeanGreenDaoImpl> greenDaoProvider;

  public CommentReplyPresenter_Factory(
      Provider<CommentReplyContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> greenDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.greenDaoProvider = greenDaoProvider;
  }

  @Override
  public CommentReplyPresenter get() {
    // Constructor injection comes first, so the presenter already has its view before any member
    // is set.
    CommentReplyPresenter instance = newInstance(viewProvider.get());
    // Base-class members go in before subclass ones: the application and the injectSetup step from
    // BasePresenter, then the repository from AppBasePresenter, and last this presenter's own DAO
    // field.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    CommentReplyPresenter_MembersInjector.injectMDynamicCommentBeanGreenDao(
        instance, greenDaoProvider.get());
    return instance;
  }

  public static CommentReplyPresenter_Factory create(
      Provider<CommentReplyContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> greenDaoProvider) {
    return new CommentReplyPresenter_Factory(
        viewProvider, applicationProvider, repositoryProvider, greenDaoProvider);
  }

  /**
   * Builds the presenter from the view alone; no members are set, so a caller that uses this
   * directly must inject them itself.
   */
  public static CommentReplyPresenter newInstance(CommentReplyContract.View view) {
    return new CommentReplyPresenter(view);
  }
}
