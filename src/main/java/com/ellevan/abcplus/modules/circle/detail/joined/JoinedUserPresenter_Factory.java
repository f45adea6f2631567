/*
 * Dagger factory that builds a JoinedUserPresenter from four providers. get constructs it with the
 * view and then fills the inherited members before its own: the application, the setup call, the
 * dynamic repository, and last the circle repository. Every get call asks each provider again, so
 * whether instances are shared is up to the providers.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class JoinedUserPresenter_Factory implements Factory<JoinedUserPresenter> {
  public final Provider<JoinedUserContract.View> rootViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BaseCircleRepository> baseCircleRepositoryProvider;

  public JoinedUserPresenter_Factory(Provider<JoinedUserContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BaseCircleRepository> baseCircleRepositoryProvider) {
    this.rootViewProvider = rootViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.baseCircleRepositoryProvider = baseCircleRepositoryProvider;
  }

  @Override
  public JoinedUserPresenter get() {
    // The view is the only constructor argument and every other field is set on the built
    // instance, so nothing in the constructor can rely on the injected fields.
    JoinedUserPresenter instance = newInstance(rootViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs the injected setup step after the application is set and before either repository is
    // set, the same order the members injector uses.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    JoinedUserPresenter_MembersInjector.injectBaseCircleRepository(instance, baseCircleRepositoryProvider.get());
    return instance;
  }

  public static JoinedUserPresenter_Factory create(Provider<JoinedUserContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BaseCircleRepository> baseCircleRepositoryProvider) {
    return new JoinedUserPresenter_Factory(rootViewProvider, applicationProvider, baseDynamicRepositoryProvider, baseCircleRepositoryProvider);
  }

  /**
   * Calls only the constructor, so a presenter made this way has no application, setup or
   * repositories until a members injector is run on it.
   */
  public static JoinedUserPresenter newInstance(JoinedUserContract.View rootView) {
    return new JoinedUserPresenter(rootView);
  }
}
