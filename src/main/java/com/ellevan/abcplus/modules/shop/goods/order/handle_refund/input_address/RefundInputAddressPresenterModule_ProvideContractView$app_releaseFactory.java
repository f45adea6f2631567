/*
 * Turns the RefundInputAddressPresenterModule's view into a Factory so the component can hand it
 * to the presenter factory; it calls the module's provideView method even though the static method
 * here is named provideContractView.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class RefundInputAddressPresenterModule_ProvideContractView$app_releaseFactory implements Factory<RefundInputAddressContract.View> {
  public final RefundInputAddressPresenterModule module;

  public RefundInputAddressPresenterModule_ProvideContractView$app_releaseFactory(
      RefundInputAddressPresenterModule module) {
    this.module = module;
  }

  @Override
  public RefundInputAddressContract.View get() {
    return provideContractView(module);
  }

  public static RefundInputAddressPresenterModule_ProvideContractView$app_releaseFactory create(
      RefundInputAddressPresenterModule module) {
    return new RefundInputAddressPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Asks the module on every call, with nothing cached in this class, and passes the result
   * through Preconditions.checkNotNullFromProvides; get delegates here, so both routes behave alike.
   */
  public static RefundInputAddressContract.View provideContractView(
      RefundInputAddressPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRefundInputAddressContract());
  }
}
