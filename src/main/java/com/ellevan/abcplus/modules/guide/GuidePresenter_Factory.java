/*
 * Generated factory that builds a GuidePresenter from a view provider and then fills in its
 * context, setup and BaseDynamicRepository members. get asks each provider for a value on every
 * call, so every call yields a new presenter, and its dependencies depend on how those providers
 * are scoped. newInstance runs only the constructor and leaves member injection to the caller,
 * which is what DaggerGuideComponent does through injectGuidePresenter.
 */
package com.ellevan.abcplus.modules.guide;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class GuidePresenter_Factory implements Factory<GuidePresenter> {
  public final Provider<GuideContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public GuidePresenter_Factory(Provider<GuideContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  @Override
  public GuidePresenter get() {
    GuidePresenter instance = newInstance(viewProvider.get());
    // Members are injected after construction in a fixed order: context, then the setup step, then
    // the repository.
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    return instance;
  }

  public static GuidePresenter_Factory create(Provider<GuideContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new GuidePresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider);
  }

  /**
   * Skips the providers entirely, so the returned presenter has no context or repository yet.
   */
  public static GuidePresenter newInstance(GuideContract.View rootView) {
    return new GuidePresenter(rootView);
  }
}
