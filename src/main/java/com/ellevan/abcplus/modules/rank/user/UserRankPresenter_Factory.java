/*
 * Each get call builds a fresh presenter. It resolves the view provider for the constructor, then
 * resolves the other providers at that moment and injects them in a fixed order. create only wraps
 * the three providers. newInstance runs just the constructor, so a presenter made with newInstance
 * alone has no application or repository yet.
 */
package com.ellevan.abcplus.modules.rank.user;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a UserRankPresenter: the view through the constructor, then the application, the setup
 * step and the dynamic repository.
 */
@DaggerGenerated
public final class UserRankPresenter_Factory implements Factory<UserRankPresenter> {
  public final Provider<UserRankContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public UserRankPresenter_Factory(Provider<UserRankContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  @Override
  public UserRankPresenter get() {
    UserRankPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup takes no provider value and runs between the application and repository injections,
    // the same order the components use.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    return instance;
  }

  public static UserRankPresenter_Factory create(Provider<UserRankContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new UserRankPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider);
  }

  /**
   * Constructs only; callers must still inject the members as get does.
   */
  public static UserRankPresenter newInstance(UserRankContract.View view) {
    return new UserRankPresenter(view);
  }
}
