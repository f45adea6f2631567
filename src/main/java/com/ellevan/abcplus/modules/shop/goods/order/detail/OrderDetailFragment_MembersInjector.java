/*
 * Sets the orderDetailPresenter field of an OrderDetailFragment from a provider. injectMembers
 * calls get on every injection, so whether fragments share a presenter depends entirely on the
 * provider passed to create. The static setter writes the given value with no null check.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class OrderDetailFragment_MembersInjector implements MembersInjector<OrderDetailFragment> {
  public final Provider<OrderDetailPresenter> orderDetailPresenter;

  public OrderDetailFragment_MembersInjector(Provider<OrderDetailPresenter> orderDetailPresenter) {
    this.orderDetailPresenter = orderDetailPresenter;
  }

  @Override
  public void injectMembers(OrderDetailFragment instance) {
    // The presenter is fetched at injection time, not when the injector is created.
    injectOrderDetailPresenter(instance, orderDetailPresenter.get());
  }

  public static MembersInjector<OrderDetailFragment> create(
      Provider<OrderDetailPresenter> orderDetailPresenter) {
    return new OrderDetailFragment_MembersInjector(orderDetailPresenter);
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.detail.OrderDetailFragment.mOrderDetailPresenter")
  public static void injectOrderDetailPresenter(OrderDetailFragment instance,
      OrderDetailPresenter orderDetailPresenter) {
    instance.orderDetailPresenter = orderDetailPresenter;
  }
}
