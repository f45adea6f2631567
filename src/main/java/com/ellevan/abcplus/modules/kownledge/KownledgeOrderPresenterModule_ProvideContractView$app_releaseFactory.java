/*
 * Wraps KownledgeOrderPresenterModule so that its provideView result becomes a Factory of
 * KownledgeOrderContract.View, which a component can hand to a presenter factory. The static
 * method is named provideContractView but calls the module's provideView.
 */
package com.ellevan.abcplus.modules.kownledge;

import com.ellevan.abcplus.modules.kownledge.order.KownledgeOrderContract;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class KownledgeOrderPresenterModule_ProvideContractView$app_releaseFactory implements Factory<KownledgeOrderContract.View> {
  public final KownledgeOrderPresenterModule module;

  public KownledgeOrderPresenterModule_ProvideContractView$app_releaseFactory(KownledgeOrderPresenterModule module) {
    this.module = module;
  }

  @Override
  public KownledgeOrderContract.View get() {
    // Asks the module on every call without caching; any reuse must come from a wrapper around the
    // consumer.
    return provideContractView(module);
  }

  public static KownledgeOrderPresenterModule_ProvideContractView$app_releaseFactory create(KownledgeOrderPresenterModule module) {
    return new KownledgeOrderPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static KownledgeOrderContract.View provideContractView(KownledgeOrderPresenterModule instance) {
    // checkNotNullFromProvides turns a null view from provideView into a NullPointerException at
    // this point.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
