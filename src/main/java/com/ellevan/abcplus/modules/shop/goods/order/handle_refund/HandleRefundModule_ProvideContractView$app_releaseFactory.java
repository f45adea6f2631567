/*
 * Exposes the refund screen's contract view, taken from HandleRefundModule.provideContractView, as
 * a Factory so the component can feed it to the presenter factory.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class HandleRefundModule_ProvideContractView$app_releaseFactory implements Factory<HandleRefundContract.View> {
  public final HandleRefundModule module;

  public HandleRefundModule_ProvideContractView$app_releaseFactory(HandleRefundModule module) {
    this.module = module;
  }

  @Override
  public HandleRefundContract.View get() {
    return provideContractView(module);
  }

  public static HandleRefundModule_ProvideContractView$app_releaseFactory create(
      HandleRefundModule module) {
    return new HandleRefundModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Asks the module on every request, with nothing cached in this class, and passes the result
   * through Preconditions.checkNotNullFromProvides; get and the component both route through this static method.
   */
  public static HandleRefundContract.View provideContractView(HandleRefundModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
