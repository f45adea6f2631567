/*
 * Supplies the detail screen's view from the module this factory holds. create wraps a module, and
 * get delegates to proxyProvideView on every call, so no view is kept here and each request asks
 * the module again.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LogisticListDetailPresenterModule_ProvideContractView$app_releaseFactory implements Factory<LogisticListDetailContract.View> {
  public final LogisticListDetailPresenterModule module;

  public LogisticListDetailPresenterModule_ProvideContractView$app_releaseFactory(
      LogisticListDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public LogisticListDetailContract.View get() {
    return proxyProvideView(module);
  }

  public static LogisticListDetailPresenterModule_ProvideContractView$app_releaseFactory create(
      LogisticListDetailPresenterModule module) {
    return new LogisticListDetailPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static LogisticListDetailContract.View proxyProvideView(
      LogisticListDetailPresenterModule instance) {
    // The module's provideView result passes through Preconditions.checkNotNullFromProvides before it reaches the
    // presenter factory as the presenter's constructor argument.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
