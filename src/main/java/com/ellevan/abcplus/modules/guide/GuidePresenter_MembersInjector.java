/*
 * Generated injector that gives an already constructed GuidePresenter its Application context,
 * runs the setup step, and sets its BaseDynamicRepository. Each injectMembers call asks both
 * providers for a value again, so the same presenter can be reinjected with whatever they return.
 * The steps and their order match GuidePresenter_Factory.get, except that no constructor is
 * called.
 */
package com.ellevan.abcplus.modules.guide;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class GuidePresenter_MembersInjector implements MembersInjector<GuidePresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public GuidePresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(GuidePresenter instance) {
    // Context comes before setup and the repository, matching the order used by the factory and
    // the component.
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
  }

  public static MembersInjector<GuidePresenter> create(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new GuidePresenter_MembersInjector(applicationProvider, repositoryProvider);
  }
}
