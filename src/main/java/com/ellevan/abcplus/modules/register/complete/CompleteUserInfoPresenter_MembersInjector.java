/*
 * Injects the same members as the presenter factory, in the same order, into a presenter that
 * already exists: mContext from the application provider, the setup method, the
 * BaseDynamicRepository, then the UpLoadRepository. The static injectUpLoadRepository is shared
 * with the factory, so both paths set mIUploadRepository the same way.
 */
package com.ellevan.abcplus.modules.register.complete;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CompleteUserInfoPresenter_MembersInjector implements MembersInjector<CompleteUserInfoPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public CompleteUserInfoPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  public static MembersInjector<CompleteUserInfoPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new CompleteUserInfoPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, upLoadRepositoryProvider);
  }

  /**
   * Providers are queried on every call, so two injected presenters may get different instances
   * unless the providers themselves cache.
   */
  @Override
  public void injectMembers(CompleteUserInfoPresenter instance) {
    BasePresenter_MembersInjector.injectMContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
  }

  /**
   * Names the field this setter writes; the assignment is direct, which needs mIUploadRepository
   * to be visible from this package.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.register.complete.CompleteUserInfoPresenter.mIUploadRepository")
  public static void injectUpLoadRepository(CompleteUserInfoPresenter instance,
      UpLoadRepository uploadRepository) {
    instance.mIUploadRepository = uploadRepository;
  }
}
