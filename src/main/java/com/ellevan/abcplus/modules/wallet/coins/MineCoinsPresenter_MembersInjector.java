/*
 * Dagger members injector that fills the inherited injectable members of an already constructed
 * MineCoinsPresenter, for presenters created outside their factory. It performs the same member
 * steps as MineCoinsPresenter_Factory.get(), minus the constructor call, so both must change
 * together if a member is added.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class MineCoinsPresenter_MembersInjector implements MembersInjector<MineCoinsPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public MineCoinsPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<MineCoinsPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new MineCoinsPresenter_MembersInjector(applicationProvider, dynamicRepositoryProvider, billRepositoryProvider);
  }

  @Override
  public void injectMembers(MineCoinsPresenter instance) {
    // Order follows the class hierarchy: the application is set before injectSetup runs, and the
    // dynamic and bill repositories come afterwards; each provider is read once per call, so every
    // injection gets whatever instance that provider hands out.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    MineIntegrationPresenter_MembersInjector.injectBillRepository(instance, billRepositoryProvider.get());
  }
}
