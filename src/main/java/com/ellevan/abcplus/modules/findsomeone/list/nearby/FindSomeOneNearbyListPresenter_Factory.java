/*
 * Builds FindSomeOneNearbyListPresenter for Dagger from five providers. Three of them feed the
 * constructor, and the other two fill members declared in the presenter's base classes. Each get()
 * pulls fresh values from every provider and returns a new presenter.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FindSomeOneNearbyListPresenter_Factory implements Factory<FindSomeOneNearbyListPresenter> {
  public final Provider<FindSomeOneNearbyListContract.View> rootViewProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public final Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public FindSomeOneNearbyListPresenter_Factory(Provider<FindSomeOneNearbyListContract.View> rootViewProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.rootViewProvider = rootViewProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
    this.followFansBeanGreenDaoProvider = followFansBeanGreenDaoProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  @Override
  public FindSomeOneNearbyListPresenter get() {
    // Construction comes first, then member injection in a fixed order: the application, then the
    // setup step, then the dynamic repository. Code in the presenter's constructor therefore
    // cannot use those members yet.
    FindSomeOneNearbyListPresenter instance = newInstance(rootViewProvider.get(), userInfoRepositoryProvider.get(), followFansBeanGreenDaoProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    return instance;
  }

  /**
   * create only wraps the providers without calling any of them; values are fetched in get().
   */
  public static FindSomeOneNearbyListPresenter_Factory create(
      Provider<FindSomeOneNearbyListContract.View> rootViewProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new FindSomeOneNearbyListPresenter_Factory(rootViewProvider, userInfoRepositoryProvider, followFansBeanGreenDaoProvider, applicationProvider, baseDynamicRepositoryProvider);
  }

  /**
   * newInstance passes only the constructor arguments, so a presenter made this way lacks the
   * application, the setup step and the dynamic repository that get() adds.
   */
  public static FindSomeOneNearbyListPresenter newInstance(FindSomeOneNearbyListContract.View rootView,
      UserInfoRepository userInfoRepository, FollowFansBeanGreenDaoImpl followFansBeanGreenDao) {
    return new FindSomeOneNearbyListPresenter(rootView, userInfoRepository, followFansBeanGreenDao);
  }
}
