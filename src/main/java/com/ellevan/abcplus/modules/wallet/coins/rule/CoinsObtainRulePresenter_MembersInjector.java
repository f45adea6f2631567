/*
 * Dagger injector that fills the members of a presenter that already exists, using the same three
 * steps and order as the factory's get but without constructing anything.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class CoinsObtainRulePresenter_MembersInjector implements MembersInjector<CoinsObtainRulePresenter> {
  /**
   * These providers are read only when injectMembers runs, not when the injector is created.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public CoinsObtainRulePresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<CoinsObtainRulePresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new CoinsObtainRulePresenter_MembersInjector(applicationProvider, repositoryProvider);
  }

  /**
   * Fetches fresh values from both providers on every call; injectMethods runs after the
   * application is set and before the repository is.
   */
  @Override
  public void injectMembers(CoinsObtainRulePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
  }
}
