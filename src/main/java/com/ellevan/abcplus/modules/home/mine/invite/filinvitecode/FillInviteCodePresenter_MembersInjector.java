/*
 * Fills the injectable members of an already constructed FillInviteCodePresenter, with the same
 * three steps as the factory's get() but without creating the instance. The Application and
 * repository providers are read on each injectMembers call.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class FillInviteCodePresenter_MembersInjector implements MembersInjector<FillInviteCodePresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public FillInviteCodePresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<FillInviteCodePresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    // Returns a new injector each time; it keeps the providers, not the values they yield.
    return new FillInviteCodePresenter_MembersInjector(applicationProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(FillInviteCodePresenter instance) {
    // Order matters as in the factory: Application first, then injectMethods, then the repository,
    // so injectMethods runs before the repository is assigned.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
  }
}
