/*
 * Supplies the list screen's view by delegating to the module held here. get calls
 * proxyProvideView each time, so the module is asked again on every request and nothing is cached
 * in this factory.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LogisticListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<LogisticListContract.View> {
  public final LogisticListPresenterModule module;

  public LogisticListPresenterModule_ProvideContractView$app_releaseFactory(LogisticListPresenterModule module) {
    this.module = module;
  }

  @Override
  public LogisticListContract.View get() {
    return proxyProvideView(module);
  }

  public static LogisticListPresenterModule_ProvideContractView$app_releaseFactory create(
      LogisticListPresenterModule module) {
    return new LogisticListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static LogisticListContract.View proxyProvideView(LogisticListPresenterModule instance) {
    // provideView's result goes through Preconditions.checkNotNullFromProvides before it becomes the presenter's
    // constructor argument.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
