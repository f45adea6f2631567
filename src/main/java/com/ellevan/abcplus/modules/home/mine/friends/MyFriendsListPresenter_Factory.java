/*
 * Builds MyFriendsListPresenter from four providers in two stages. The view and the friends
 * repository go to the constructor, then the application, the setup step and the dynamic
 * repository are injected as members. Each get call builds a new presenter and reads each provider
 * once.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseFriendsRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MyFriendsListPresenter_Factory implements Factory<MyFriendsListPresenter> {
  public final Provider<MyFriendsListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  /**
   * Feeds the AppBasePresenter member, not the constructor, which takes only the view and the
   * friends repository.
   */
  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<BaseFriendsRepository> friendsRepositoryProvider;

  public MyFriendsListPresenter_Factory(Provider<MyFriendsListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<BaseFriendsRepository> friendsRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.friendsRepositoryProvider = friendsRepositoryProvider;
  }

  @Override
  public MyFriendsListPresenter get() {
    // The presenter is fully constructed before any member injection below touches it.
    MyFriendsListPresenter instance = newInstance(viewProvider.get(), friendsRepositoryProvider.get());
    // The application is assigned before injectSetup runs, so a setup step that reads it finds it
    // set; the dynamic repository is assigned only after setup.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static MyFriendsListPresenter_Factory create(
      Provider<MyFriendsListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<BaseFriendsRepository> friendsRepositoryProvider) {
    return new MyFriendsListPresenter_Factory(viewProvider, applicationProvider, repositoryProvider, friendsRepositoryProvider);
  }

  /**
   * Runs the constructor alone, so a presenter made this way has no application, setup or dynamic
   * repository injected.
   */
  public static MyFriendsListPresenter newInstance(MyFriendsListContract.View rootView,
      BaseFriendsRepository baseFriendsRepository) {
    return new MyFriendsListPresenter(rootView, baseFriendsRepository);
  }
}
