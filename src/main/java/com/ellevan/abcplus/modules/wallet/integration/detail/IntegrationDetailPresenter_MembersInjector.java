/*
 * Fills the injectable fields of an already constructed IntegrationDetailPresenter from three
 * Providers: the application, the BaseDynamicRepository and the BillRepository. injectMembers
 * first runs the BasePresenter and AppBasePresenter injectors, then its own injectBillRepository.
 * The component and the factory also call the static injectBillRepository directly. No view
 * Provider is held, because the view is a constructor argument supplied elsewhere.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IntegrationDetailPresenter_MembersInjector implements MembersInjector<IntegrationDetailPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public IntegrationDetailPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<IntegrationDetailPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new IntegrationDetailPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, billRepositoryProvider);
  }

  @Override
  public void injectMembers(IntegrationDetailPresenter instance) {
    // The Providers are queried on every injectMembers call, so injecting again may swap in new
    // application and repository objects.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The BillRepository is set last, after the base presenter fields, matching the order used by
    // the factory and the component.
    injectBillRepository(instance, billRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.integration.detail.IntegrationDetailPresenter.mBillRepository")
  public static void injectBillRepository(IntegrationDetailPresenter instance,
      BillRepository billRepository) {
    // This writes mBillRepository directly, so the field must be package-visible or wider, and a
    // null argument is stored as it is.
    instance.mBillRepository = billRepository;
  }
}
