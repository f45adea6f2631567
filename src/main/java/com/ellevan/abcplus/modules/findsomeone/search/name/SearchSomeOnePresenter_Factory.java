/*
 * Dagger factory that builds a SearchSomeOnePresenter from four providers: the view and repository
 * go to the constructor, then the application and dynamic repository are set as members. Each get
 * call asks every provider again and returns a new presenter.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SearchSomeOnePresenter_Factory implements Factory<SearchSomeOnePresenter> {
  public final Provider<SearchSomeOneContract.View> rootViewProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public SearchSomeOnePresenter_Factory(Provider<SearchSomeOneContract.View> rootViewProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider, Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.rootViewProvider = rootViewProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  @Override
  public SearchSomeOnePresenter get() {
    // Member injection must follow construction; injectSetup comes after the application is set
    // and before the dynamic repository, the same order DaggerFollowFansListPresenterComponent
    // uses for its presenter.
    SearchSomeOnePresenter instance = newInstance(rootViewProvider.get(), userInfoRepositoryProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    return instance;
  }

  public static SearchSomeOnePresenter_Factory create(Provider<SearchSomeOneContract.View> rootViewProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider, Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new SearchSomeOnePresenter_Factory(rootViewProvider, userInfoRepositoryProvider, applicationProvider, baseDynamicRepositoryProvider);
  }

  /**
   * Only calls the constructor; a caller using this directly gets a presenter with no application,
   * setup or dynamic repository injected, and must add them itself as get does.
   */
  public static SearchSomeOnePresenter newInstance(SearchSomeOneContract.View rootView, UserInfoRepository userInfoRepository) {
    return new SearchSomeOnePresenter(rootView, userInfoRepository);
  }
}
