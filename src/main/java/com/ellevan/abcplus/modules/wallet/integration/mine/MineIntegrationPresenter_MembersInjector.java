/*
 * Fills MineIntegrationPresenter's @Inject field mBillRepository once the presenter has been
 * constructed. injectMembers pulls a repository from the provider and passes it to the static
 * injectBillRepository, which a component can also call directly.
 */
package com.ellevan.abcplus.modules.wallet.integration.mine;

import com.ellevan.abcplus.data.source.repository.BillRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class MineIntegrationPresenter_MembersInjector implements MembersInjector<MineIntegrationPresenter> {
  public final Provider<BillRepository> billRepositoryProvider;

  public MineIntegrationPresenter_MembersInjector(Provider<BillRepository> billRepositoryProvider) {
    this.billRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<MineIntegrationPresenter> create(Provider<BillRepository> billRepositoryProvider) {
    return new MineIntegrationPresenter_MembersInjector(billRepositoryProvider);
  }

  @Override
  public void injectMembers(MineIntegrationPresenter instance) {
    // The provider is asked on every call, so whether presenters share one repository depends on
    // how that provider is scoped.
    injectBillRepository(instance, billRepositoryProvider.get());
  }

  /**
   * The annotation records the fully qualified name of the field that this method writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter.mBillRepository")
  public static void injectBillRepository(MineIntegrationPresenter instance, BillRepository billRepository) {
    instance.mBillRepository = billRepository;
  }
}
