/*
 * Sets the company-list presenter on a CompanyListFragment: injectMembers takes one from the
 * provider and writes it through injectMCompanyListPresenter, the same static method
 * DaggerCompanyListPresenterComponent calls directly.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CompanyListFragment_MembersInjector implements MembersInjector<CompanyListFragment> {
  public final Provider<CompanyListPresenter> presenterProvider;

  public CompanyListFragment_MembersInjector(Provider<CompanyListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CompanyListFragment> create(
      Provider<CompanyListPresenter> presenterProvider) {
    return new CompanyListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CompanyListFragment instance) {
    // A presenter is requested from the provider on each call, so injecting twice fetches twice;
    // what comes back depends on the provider passed to create.
    injectMCompanyListPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.express.company.CompanyListFragment.mCompanyListPresenter")
  public static void injectMCompanyListPresenter(CompanyListFragment instance,
      CompanyListPresenter mCompanyListPresenter) {
    instance.mCompanyListPresenter = mCompanyListPresenter;
  }
}
