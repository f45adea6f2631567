/*
 * Exposes the view held by a KownOrderMsgListPresenterModule as a Factory, so the component can
 * pass it to the presenter factory like any other provider. get calls the module's provideView
 * again each time and holds no value of its own.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class KownOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<KownOrderMsgListContract.View> {
  public final KownOrderMsgListPresenterModule module;

  public KownOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory(
      KownOrderMsgListPresenterModule module) {
    this.module = module;
  }

  @Override
  public KownOrderMsgListContract.View get() {
    return provideContractView(module);
  }

  public static KownOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory create(
      KownOrderMsgListPresenterModule module) {
    return new KownOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static KownOrderMsgListContract.View provideContractView(
      KownOrderMsgListPresenterModule instance) {
    // The module's provideView result is passed through Preconditions.checkNotNullFromProvides before it is returned.
    // Callers that already hold the module can use this static form without creating a factory.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
