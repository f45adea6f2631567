/*
 * Produces a fully injected IntegrationDetailPresenter from four Providers. get constructs the
 * presenter with the view, then sets the application, runs injectMethods, and sets the
 * BaseDynamicRepository and BillRepository, in that order. newInstance is the constructor-only
 * step; DaggerIntegrationDetailComponent also uses it and fills the fields itself.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IntegrationDetailPresenter_Factory implements Factory<IntegrationDetailPresenter> {
  public final Provider<IntegrationDetailContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public IntegrationDetailPresenter_Factory(
      Provider<IntegrationDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  @Override
  public IntegrationDetailPresenter get() {
    // Each get call asks every Provider again and returns a new presenter, since this factory
    // caches nothing.
    IntegrationDetailPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectMethods takes only the presenter and sits between the application and the
    // repositories. The component and the members injector use the same position, so keep all
    // three in step if the order changes.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    IntegrationDetailPresenter_MembersInjector.injectBillRepository(instance, billRepositoryProvider.get());
    return instance;
  }

  public static IntegrationDetailPresenter_Factory create(
      Provider<IntegrationDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new IntegrationDetailPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, billRepositoryProvider);
  }

  // This only runs the constructor: the returned presenter has no application or repositories
  // until they are injected.
  public static IntegrationDetailPresenter newInstance(IntegrationDetailContract.View view) {
    return new IntegrationDetailPresenter(view);
  }
}
