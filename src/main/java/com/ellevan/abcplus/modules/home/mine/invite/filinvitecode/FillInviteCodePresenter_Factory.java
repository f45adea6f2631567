/*
 * Builds a FillInviteCodePresenter in two stages: the constructor receives the view, then the
 * Application and the repository are filled in through the base presenter injectors. Each get()
 * makes a fresh presenter, so sharing relies on the caller wrapping this factory, as the component
 * does with DoubleCheck. The three providers are read on every call, not stored as values.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FillInviteCodePresenter_Factory implements Factory<FillInviteCodePresenter> {
  public final Provider<FillInviteCodeContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public FillInviteCodePresenter_Factory(Provider<FillInviteCodeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FillInviteCodePresenter get() {
    // The constructor only gets the view, so until the following steps finish the instance has
    // neither Application nor repository.
    FillInviteCodePresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Called after the Application is set but before the repository, so whatever it runs can see
    // the Application but not yet the repository.
    BasePresenter_MembersInjector.injectMethods(instance);
    // The repository comes last, filled in by the app-level base presenter's injector rather than
    // the generic one.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static FillInviteCodePresenter_Factory create(Provider<FillInviteCodeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new FillInviteCodePresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  /**
   * Returns a presenter with only its view set; the member steps in get() are not applied.
   */
  public static FillInviteCodePresenter newInstance(FillInviteCodeContract.View rootView) {
    return new FillInviteCodePresenter(rootView);
  }
}
