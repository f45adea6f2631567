/*
 * Builds a complete KownledgeOrderPresenter each time get is called. It constructs the presenter
 * from the view, then fills its remaining fields from the other three providers in a fixed order.
 * All inputs are held as Providers, so nothing is resolved until get runs.
 */
package com.ellevan.abcplus.modules.kownledge.order;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeOrderPresenter_Factory implements Factory<KownledgeOrderPresenter> {
  public final Provider<KownledgeOrderContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public KownledgeOrderPresenter_Factory(Provider<KownledgeOrderContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  @Override
  public KownledgeOrderPresenter get() {
    // The view is the only constructor argument; application and the repositories are set only
    // after construction, so the presenter's constructor cannot use them yet.
    KownledgeOrderPresenter instance = newInstance(viewProvider.get());
    // Base members go first: the application is set, then injectMethods runs on a presenter that
    // already has it, then the AppBasePresenter repository, and the presenter's own
    // kownledgeRepository comes last.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    KownledgeOrderPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    return instance;
  }

  /**
   * Static entry point used by the component's initialize. It only stores the providers, so they
   * need to be usable only by the time get is first called.
   */
  public static KownledgeOrderPresenter_Factory create(
      Provider<KownledgeOrderContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new KownledgeOrderPresenter_Factory(viewProvider, applicationProvider, dynamicRepositoryProvider, kownledgeRepositoryProvider);
  }

  /**
   * Plain constructor call with no field injection, so its result lacks the application and
   * repositories that get adds.
   */
  public static KownledgeOrderPresenter newInstance(KownledgeOrderContract.View view) {
    return new KownledgeOrderPresenter(view);
  }
}
