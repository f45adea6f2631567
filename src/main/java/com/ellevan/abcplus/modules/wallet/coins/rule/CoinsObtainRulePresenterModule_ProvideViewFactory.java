/*
 * Dagger factory that supplies the contract view by asking a module instance for it each time get
 * is called.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CoinsObtainRulePresenterModule_ProvideViewFactory implements Factory<CoinsObtainRuleContract.View> {
  public final CoinsObtainRulePresenterModule module;

  public CoinsObtainRulePresenterModule_ProvideViewFactory(CoinsObtainRulePresenterModule module) {
    this.module = module;
  }

  @Override
  public CoinsObtainRuleContract.View get() {
    return provideView(module);
  }

  public static CoinsObtainRulePresenterModule_ProvideViewFactory create(
      CoinsObtainRulePresenterModule module) {
    return new CoinsObtainRulePresenterModule_ProvideViewFactory(module);
  }

  /**
   * Throws a NullPointerException when the module returns null, for example when the module was
   * built with a null view.
   */
  public static CoinsObtainRuleContract.View provideView(CoinsObtainRulePresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
