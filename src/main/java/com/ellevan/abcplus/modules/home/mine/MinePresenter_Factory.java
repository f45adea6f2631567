/*
 * Builds MinePresenter for Dagger. get takes a view and a circle repository from their providers
 * for the constructor, then sets the members inherited from the base classes: the application,
 * then the setup step, then the dynamic repository. Each call to get builds a new presenter and
 * asks every provider again. create and the constructor only store the four providers, and nothing
 * is fetched until get is called.
 */
package com.ellevan.abcplus.modules.home.mine;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MinePresenter_Factory implements Factory<MinePresenter> {
  public final Provider<MineContract.View> viewProvider;

  public final Provider<BaseCircleRepository> circleRepositoryProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public MinePresenter_Factory(Provider<MineContract.View> viewProvider,
      Provider<BaseCircleRepository> circleRepositoryProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.circleRepositoryProvider = circleRepositoryProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MinePresenter get() {
    MinePresenter instance = newInstance(viewProvider.get(), circleRepositoryProvider.get());
    // The application and the dynamic repository are set after construction, so MinePresenter's
    // constructor cannot use them.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // The setup step runs after the application is set and before the dynamic repository is.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Same as the constructor; it exists so callers can build the factory through a static method.
   */
  public static MinePresenter_Factory create(Provider<MineContract.View> viewProvider,
      Provider<BaseCircleRepository> circleRepositoryProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new MinePresenter_Factory(viewProvider, circleRepositoryProvider, applicationProvider, repositoryProvider);
  }

  /**
   * Calls the constructor only. A presenter made here without get has no application, setup step
   * or dynamic repository set.
   */
  public static MinePresenter newInstance(MineContract.View rootView,
      BaseCircleRepository baseCircleRepository) {
    return new MinePresenter(rootView, baseCircleRepository);
  }
}
