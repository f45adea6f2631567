/*
 * Dagger factory that builds a ready presenter. It constructs the presenter with the view from one
 * provider, then injects the application, runs the method injections and injects the repository
 * from the other two. The order is constructor first, then base-class members, then the app-level
 * repository.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CoinsObtainRulePresenter_Factory implements Factory<CoinsObtainRulePresenter> {
  public final Provider<CoinsObtainRuleContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public CoinsObtainRulePresenter_Factory(Provider<CoinsObtainRuleContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Each call yields a new presenter and reads each provider once.
   */
  @Override
  public CoinsObtainRulePresenter get() {
    CoinsObtainRulePresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static CoinsObtainRulePresenter_Factory create(
      Provider<CoinsObtainRuleContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new CoinsObtainRulePresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  /**
   * Runs only the constructor. Callers such as the generated component must inject the members
   * themselves, or the presenter lacks its application and repository.
   */
  public static CoinsObtainRulePresenter newInstance(CoinsObtainRuleContract.View view) {
    return new CoinsObtainRulePresenter(view);
  }
}
