/*
 * Builds a fully injected presenter from four providers. The view goes to the constructor, then
 * the application, setup and the two repository fields are applied in that order. Each get call
 * builds a new presenter and queries every provider again.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class DynamicCommentTollPresenter_Factory implements Factory<DynamicCommentTollPresenter> {
  public final Provider<DynamicCommentTollContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  /**
   * repositoryProvider feeds the field declared in the base presenter, while repositoryProvider2
   * feeds the presenter's own mBaseDynamicRepository.
   */
  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider2;

  public DynamicCommentTollPresenter_Factory(
      Provider<DynamicCommentTollContract.View> viewProvider,
      Provider<Application> applicationProvider, Provider<BaseDynamicRepository> repositoryProvider,
      Provider<BaseDynamicRepository> repositoryProvider2) {
    this.viewProvider = viewProvider;this.applicationProvider = applicationProvider;this.repositoryProvider = repositoryProvider;this.repositoryProvider2 = repositoryProvider2;
  }

  @Override
  public DynamicCommentTollPresenter get() {
    // The view is needed for construction; every other value is set afterwards.
    DynamicCommentTollPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup runs after the application is set and before either repository field is assigned.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    DynamicCommentTollPresenter_MembersInjector.injectMBaseDynamicRepository(instance, repositoryProvider2.get());
    return instance;
  }

  public static DynamicCommentTollPresenter_Factory create(Provider<DynamicCommentTollContract.View> viewProvider,
      Provider<Application> applicationProvider, Provider<BaseDynamicRepository> repositoryProvider,
      Provider<BaseDynamicRepository> repositoryProvider2) {
    return new DynamicCommentTollPresenter_Factory(viewProvider, applicationProvider, repositoryProvider, repositoryProvider2);
  }

  /**
   * Only constructs the presenter; its fields are left to the injector calls in get.
   */
  public static DynamicCommentTollPresenter newInstance(DynamicCommentTollContract.View view) {
    return new DynamicCommentTollPresenter(view);
  }
}
