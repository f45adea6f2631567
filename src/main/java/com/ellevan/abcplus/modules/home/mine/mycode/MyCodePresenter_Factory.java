/*
 * Builds MyCodePresenter in two stages. The view and SharePolicy go to the constructor, then the
 * application, the setup step and the dynamic repository are injected as members. Each get call
 * makes a new presenter and reads every provider once.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MyCodePresenter_Factory implements Factory<MyCodePresenter> {
  public final Provider<MyCodeContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<SharePolicy> sharePolicyProvider;

  public MyCodePresenter_Factory(Provider<MyCodeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<SharePolicy> sharePolicyProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.sharePolicyProvider = sharePolicyProvider;
  }

  @Override
  public MyCodePresenter get() {
    // Construction comes first, so the member injections below act on a complete object.
    MyCodePresenter instance = newInstance(viewProvider.get(), sharePolicyProvider.get());
    // The application is set before injectSetup, and the dynamic repository after it. Changing
    // this order changes what the setup step can read.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static MyCodePresenter_Factory create(Provider<MyCodeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<SharePolicy> sharePolicyProvider) {
    return new MyCodePresenter_Factory(viewProvider, applicationProvider, repositoryProvider, sharePolicyProvider);
  }

  /**
   * Constructor only: no application, setup or dynamic repository is injected on this path.
   */
  public static MyCodePresenter newInstance(MyCodeContract.View rootView, SharePolicy sharePolicy) {
    return new MyCodePresenter(rootView, sharePolicy);
  }
}
