/*
 * Adapts OrderDetailPresenterModule.provideView to a Factory: every get calls the module again,
 * and the static provideView gives the same result without a factory instance.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class OrderDetailPresenterModule_ProvideContractView$app_releaseFactory implements Factory<OrderDetailContract.View> {
  public final OrderDetailPresenterModule module;

  public OrderDetailPresenterModule_ProvideContractView$app_releaseFactory(
      OrderDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public OrderDetailContract.View get() {
    return provideView(module);
  }

  public static OrderDetailPresenterModule_ProvideContractView$app_releaseFactory create(
      OrderDetailPresenterModule module) {
    return new OrderDetailPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static OrderDetailContract.View provideView(OrderDetailPresenterModule instance) {
    // Nothing is cached here; the DoubleCheck around the presenter provider keeps this to one call
    // per component.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
