/*
 * Fills the injectable fields of an existing presenter in a fixed order: the application, then a
 * setup step, then the base repository field, then the presenter's own repository field. The
 * component and the factory also call the static field setter directly.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class DynamicCommentTollPresenter_MembersInjector implements MembersInjector<DynamicCommentTollPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  /**
   * Read separately from repositoryProvider, so the two fields receive whatever each provider
   * returns, which may be different instances.
   */
  public final Provider<BaseDynamicRepository> repositoryProvider2;

  public DynamicCommentTollPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<BaseDynamicRepository> repositoryProvider2) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.repositoryProvider2 = repositoryProvider2;
  }

  public static MembersInjector<DynamicCommentTollPresenter> create(
      Provider<Application> applicationProvider, Provider<BaseDynamicRepository> repositoryProvider,
      Provider<BaseDynamicRepository> repositoryProvider2) {
    return new DynamicCommentTollPresenter_MembersInjector(applicationProvider, repositoryProvider, repositoryProvider2);
  }

  @Override
  public void injectMembers(DynamicCommentTollPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    injectMBaseDynamicRepository(instance, repositoryProvider2.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.dynamic.tollcomment.DynamicCommentTollPresenter.mBaseDynamicRepository")
  public static void injectMBaseDynamicRepository(DynamicCommentTollPresenter instance,
      BaseDynamicRepository mBaseDynamicRepository) {
    // Plain assignment with no null check; a null repository is stored as it is.
    instance.mBaseDynamicRepository = mBaseDynamicRepository;
  }
}
