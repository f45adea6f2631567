/*
 * Builds a StickTopPresenter for Dagger: get constructs it with the view from viewProvider, then
 * fills its injected members from the other providers. Injection runs from the base class down:
 * first the base presenter members (the application, then the injectMethods call), then the
 * app-level base dynamic repository, then the presenter's three own fields. Every get call asks
 * each provider again, so whether dependencies are shared between presenters depends on the
 * providers passed in. The static create and newInstance methods let callers build the factory or
 * a bare presenter without calling the constructors directly.
 */
package com.ellevan.abcplus.modules.wallet.sticktop;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.StickTopRepsotory;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class StickTopPresenter_Factory implements Factory<StickTopPresenter> {
  /**
   * One provider per dependency; the view goes to the constructor and the other five are used for
   * member injection.
   */
  public final Provider<StickTopContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<CommentRepository> commentRepositoryProvider;

  public final Provider<StickTopRepsotory> stickTopRepsotoryProvider;

  public final Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider;

  public StickTopPresenter_Factory(
      Provider<StickTopContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<CommentRepository> commentRepositoryProvider,
      Provider<StickTopRepsotory> stickTopRepsotoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.commentRepositoryProvider = commentRepositoryProvider;
    this.stickTopRepsotoryProvider = stickTopRepsotoryProvider;
    this.dynamicCommentBeanGreenDaoProvider = dynamicCommentBeanGreenDaoProvider;
  }

  @Override
  public StickTopPresenter get() {
    // The constructor receives only the view, so the other dependencies are still unset while the
    // constructor runs and are assigned afterwards.
    StickTopPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectMethods takes no dependency and runs right after the application is injected, in the
    // same order as the members injector uses.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The three presenter fields are set through the members injector's static methods, so this
    // path and injectMembers write exactly the same fields.
    StickTopPresenter_MembersInjector.injectCommentRepository(instance, commentRepositoryProvider.get());
    StickTopPresenter_MembersInjector.injectStickTopRepsotory(instance, stickTopRepsotoryProvider.get());
    StickTopPresenter_MembersInjector.injectDynamicCommentBeanGreenDao(instance, dynamicCommentBeanGreenDaoProvider.get());
    return instance;
  }

  public static StickTopPresenter_Factory create(Provider<StickTopContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<CommentRepository> commentRepositoryProvider,
      Provider<StickTopRepsotory> stickTopRepsotoryProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider) {
    return new StickTopPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, commentRepositoryProvider, stickTopRepsotoryProvider, dynamicCommentBeanGreenDaoProvider);
  }

  /**
   * Builds the presenter from the view alone and performs no member injection, so a caller using
   * it directly must inject the remaining fields itself.
   */
  public static StickTopPresenter newInstance(StickTopContract.View view) {
    return new StickTopPresenter(view);
  }
}
