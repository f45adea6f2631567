/*
 * Supplies the company-list view by asking CompanyListPresenterModule for it;
 * DaggerCompanyListPresenterComponent uses create to feed this result into
 * CompanyListPresenter_Factory.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CompanyListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<CompanyListContract.View> {
  public final CompanyListPresenterModule module;

  public CompanyListPresenterModule_ProvideContractView$app_releaseFactory(
      CompanyListPresenterModule module) {
    this.module = module;
  }

  @Override
  public CompanyListContract.View get() {
    return provideContractView(module);
  }

  public static CompanyListPresenterModule_ProvideContractView$app_releaseFactory create(
      CompanyListPresenterModule module) {
    return new CompanyListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static CompanyListContract.View provideContractView(CompanyListPresenterModule module) {
    // The static method is named provideContractView but calls the module's provideView, and get
    // reaches the module only through this path, passing its result through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
