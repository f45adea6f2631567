/*
 * Supplies the express input view by asking ExpressInputPresenterModule for it; get, create and
 * the static provideView all end at the same module method, so they yield the reference the module
 * was built with.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ExpressInputPresenterModule_ProvideFeedBackContractViewFactory implements Factory<ExpressInputContract.View> {
  public final ExpressInputPresenterModule module;

  public ExpressInputPresenterModule_ProvideFeedBackContractViewFactory(
      ExpressInputPresenterModule module) {
    this.module = module;
  }

  @Override
  public ExpressInputContract.View get() {
    return provideView(module);
  }

  public static ExpressInputPresenterModule_ProvideFeedBackContractViewFactory create(
      ExpressInputPresenterModule module) {
    return new ExpressInputPresenterModule_ProvideFeedBackContractViewFactory(module);
  }

  public static ExpressInputContract.View provideView(ExpressInputPresenterModule module) {
    // The module's result passes through Preconditions.checkNotNullFromProvides before it is returned, and get reaches
    // the module only through this line, so any view handed onward comes from here.
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
