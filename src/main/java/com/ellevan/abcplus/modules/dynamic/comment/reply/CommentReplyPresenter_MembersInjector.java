/*
 * Dagger members injector that fills the injectable members of an already constructed
 * CommentReplyPresenter. It uses the same order as the presenter factory: application, setup step,
 * dynamic repository, then the comment DAO field. It holds only providers, and each injectMembers
 * call fetches new values from them.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CommentReplyPresenter_MembersInjector
    implements MembersInjector<CommentReplyPresenter> {
  /**
   * The application and repository providers feed only the base-class injectors; the DAO provider
   * feeds the single field this class owns.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<DynamicCommentBeanGreenDaoImpl> greenDaoProvider;

  public CommentReplyPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> greenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.greenDaoProvider = greenDaoProvider;
  }

  public static MembersInjector<CommentReplyPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> greenDaoProvider) {
    return new CommentReplyPresenter_MembersInjector(
        applicationProvider, repositoryProvider, greenDaoProvider);
  }

  /**
   * Running this twice on one presenter injects again with fresh provider values and repeats the
   * injectSetup step.
   */
  @Override
  public void injectMembers(CommentReplyPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    injectMDynamicCommentBeanGreenDao(instance, greenDaoProvider.get());
  }

  /**
   * Assigns the field directly, so mDynamicCommentBeanGreenDao must stay visible to this package;
   * the annotation records which field this method writes.
   */
  @InjectedFieldSignature(
      "com.ellevan.abcplus.modules.dynamic.comment.reply.CommentReplyPresenter.mDynamicCommentBeanGreenDao")
  public static void injectMDynamicCommentBeanGreenDao(
      CommentReplyPresenter instance, DynamicCommentBeanGreenDaoImpl mDynamicCommentBeanGreenDao) {
    instance.mDynamicCommentBeanGreenDao = mDynamicCommentBeanGreenDao;
  }
}
