/*
 * Builds FollowFansListPresenter objects for Dagger. get constructs the presenter with the
 * contract View through newInstance, then fills members in a fixed order. Base-class members come
 * first: the Application, then the setup step, then AppBasePresenter's dynamic repository. After
 * those come the presenter's own three data sources, set through the same static setters that
 * FollowFansListPresenter_MembersInjector uses. Each call to get asks each of the six providers
 * once and returns a newly constructed presenter.
 */
package com.ellevan.abcplus.modules.follow_fans;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.FlushMessageBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FollowFansListPresenter_Factory implements Factory<FollowFansListPresenter> {
  /**
   * Providers are held rather than values, so each get call obtains instances according to the
   * scope of each binding.
   */
  public final Provider<FollowFansListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider;

  public final Provider<FlushMessageBeanGreenDaoImpl> flushMessageBeanGreenDaoProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public FollowFansListPresenter_Factory(Provider<FollowFansListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<FlushMessageBeanGreenDaoImpl> flushMessageBeanGreenDaoProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.followFansBeanGreenDaoProvider = followFansBeanGreenDaoProvider;
    this.flushMessageBeanGreenDaoProvider = flushMessageBeanGreenDaoProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  @Override
  public FollowFansListPresenter get() {
    // The View is the only constructor argument. Everything else is assigned to fields after
    // construction, so the constructor cannot use those fields.
    FollowFansListPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup receives no provided value. It runs after the Application is set and before any
    // repository or DAO field is assigned, so reordering these lines changes what is available to
    // it.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Reusing the static setters from the members injector keeps these field writes in one place,
    // shared with that class's injectMembers.
    FollowFansListPresenter_MembersInjector.injectFollowFansBeanGreenDao(instance, followFansBeanGreenDaoProvider.get());
    FollowFansListPresenter_MembersInjector.injectFlushMessageBeanGreenDao(instance, flushMessageBeanGreenDaoProvider.get());
    FollowFansListPresenter_MembersInjector.injectActivitiesRepository(instance, activitiesRepositoryProvider.get());
    return instance;
  }

  public static FollowFansListPresenter_Factory create(
      Provider<FollowFansListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<FlushMessageBeanGreenDaoImpl> flushMessageBeanGreenDaoProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new FollowFansListPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, followFansBeanGreenDaoProvider, flushMessageBeanGreenDaoProvider, activitiesRepositoryProvider);
  }

  /**
   * Takes only the View and injects no members, so a presenter created here has none of the fields
   * that get fills in.
   */
  public static FollowFansListPresenter newInstance(FollowFansListContract.View view) {
    return new FollowFansListPresenter(view);
  }
}
