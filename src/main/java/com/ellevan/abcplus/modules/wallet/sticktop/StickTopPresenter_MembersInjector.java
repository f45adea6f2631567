/*
 * Sets the injected fields of a StickTopPresenter that already exists. injectMembers takes one
 * value from each provider and writes them in a fixed order: the application and the injectMethods
 * call from the base presenter, the base dynamic repository from the app base presenter, then the
 * comment repository, stick-top repository and comment DAO on the presenter itself. The static
 * inject methods each assign a single field, and StickTopPresenter_Factory calls them directly
 * too, so construction through the factory and later injection set the same fields. The view is
 * not handled here, because it is a constructor argument.
 */
package com.ellevan.abcplus.modules.wallet.sticktop;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.StickTopRepsotory;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class StickTopPresenter_MembersInjector implements MembersInjector<StickTopPresenter> {
  /**
   * Providers are kept rather than values, so each injectMembers call invokes get on them again.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<CommentRepository> commentRepositoryProvider;

  public final Provider<StickTopRepsotory> stickTopRepsotoryProvider;

  public final Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider;

  public StickTopPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<CommentRepository> commentRepositoryProvider,
      Provider<StickTopRepsotory> stickTopRepsotoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.commentRepositoryProvider = commentRepositoryProvider;
    this.stickTopRepsotoryProvider = stickTopRepsotoryProvider;
    this.dynamicCommentBeanGreenDaoProvider = dynamicCommentBeanGreenDaoProvider;
  }

  /**
   * Returns the injector typed as the MembersInjector interface; it is built from the same five
   * providers the constructor takes.
   */
  public static MembersInjector<StickTopPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<CommentRepository> commentRepositoryProvider,
      Provider<StickTopRepsotory> stickTopRepsotoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider) {
    return new StickTopPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, commentRepositoryProvider, stickTopRepsotoryProvider, dynamicCommentBeanGreenDaoProvider);
  }

  @Override
  public void injectMembers(StickTopPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectCommentRepository(instance, commentRepositoryProvider.get());
    injectStickTopRepsotory(instance, stickTopRepsotoryProvider.get());
    injectDynamicCommentBeanGreenDao(instance, dynamicCommentBeanGreenDaoProvider.get());
  }

  /**
   * The annotation records by fully qualified name which field this method writes; the field has
   * to stay visible from this package for the direct assignment to compile.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.sticktop.StickTopPresenter.mCommentRepository")
  public static void injectCommentRepository(StickTopPresenter instance,
      CommentRepository commentRepository) {
    instance.mCommentRepository = commentRepository;
  }

  /**
   * Writes the stick-top repository field directly, replacing any value already there.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.sticktop.StickTopPresenter.mStickTopRepsotory")
  public static void injectStickTopRepsotory(StickTopPresenter instance,
      StickTopRepsotory stickTopRepsotory) {
    instance.mStickTopRepsotory = stickTopRepsotory;
  }

  /**
   * Writes the comment DAO field; like the other two field setters it is static, so it can be
   * called without an injector instance.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.sticktop.StickTopPresenter.mDynamicCommentBeanGreenDao")
  public static void injectDynamicCommentBeanGreenDao(StickTopPresenter instance,
      DynamicCommentBeanGreenDaoImpl dynamicCommentBeanGreenDao) {
    instance.mDynamicCommentBeanGreenDao = dynamicCommentBeanGreenDao;
  }
}
