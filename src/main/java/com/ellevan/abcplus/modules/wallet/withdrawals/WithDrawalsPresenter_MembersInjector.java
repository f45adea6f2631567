/*
 * Fills the one field that WithDrawalsPresenter itself declares for injection, mBillRepository.
 * Fields inherited from the base presenters are not set here;
 * DaggerWithdrawalsComponent.injectPresenter sets those itself.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import com.ellevan.abcplus.data.source.repository.BillRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class WithDrawalsPresenter_MembersInjector implements MembersInjector<WithDrawalsPresenter> {
  public final Provider<BillRepository> billRepositoryProvider;

  public WithDrawalsPresenter_MembersInjector(Provider<BillRepository> billRepositoryProvider) {
    this.billRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<WithDrawalsPresenter> create(Provider<BillRepository> billRepositoryProvider) {
    return new WithDrawalsPresenter_MembersInjector(billRepositoryProvider);
  }

  @Override
  public void injectMembers(WithDrawalsPresenter instance) {
    // Takes a repository from the provider for each instance injected.
    injectBillRepository(instance, billRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.withdrawals.WithDrawalsPresenter.mBillRepository")
  public static void injectBillRepository(WithDrawalsPresenter instance, BillRepository billRepository) {
    instance.mBillRepository = billRepository;
  }
}
