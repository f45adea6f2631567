/*
 * Builds a fully wired KownledgeDetailContanerPresenter from five providers. get() constructs the
 * presenter with only the view, then sets the base-presenter members, the base dynamic repository,
 * the knowledge repository and the detail DAO in that order. Every get() makes a new presenter and
 * calls get() on each provider once.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeDetailContanerPresenter_Factory implements Factory<KownledgeDetailContanerPresenter> {
  /**
   * The only provider whose value goes to the constructor; the other four are set as fields
   * afterwards.
   */
  public final Provider<KownledgeDetailContanerContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public KownledgeDetailContanerPresenter_Factory(
      Provider<KownledgeDetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
  }

  /**
   * Example: two get() calls give two separate presenters, each with its own provider results; any
   * sharing comes from the providers or from a wrapper around this factory.
   */
  @Override
  public KownledgeDetailContanerPresenter get() {
    KownledgeDetailContanerPresenter instance = newInstance(viewProvider.get());
    // Base-class members go in before the subclass fields, matching the members injector for this
    // presenter.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Uses the members injector's static setters, so field-name changes are handled in that class.
    KownledgeDetailContanerPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    KownledgeDetailContanerPresenter_MembersInjector.injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
    return instance;
  }

  /**
   * Stores the providers without checks; a null provider fails only when get() reaches it.
   */
  public static KownledgeDetailContanerPresenter_Factory create(
      Provider<KownledgeDetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    return new KownledgeDetailContanerPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider, dynamicDetailBeanGreenDaoProvider);
  }

  /**
   * Calls only the constructor; the result has none of its injected fields set until the injector
   * steps run on it.
   */
  public static KownledgeDetailContanerPresenter newInstance(
      KownledgeDetailContanerContract.View rootView) {
    return new KownledgeDetailContanerPresenter(rootView);
  }
}
