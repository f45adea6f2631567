/*
 * Turns an EditGoodsDetailPresenterModule into a Factory for the screen's contract view. get calls
 * the module's provideView each time and returns the result through Preconditions.checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class EditGoodsDetailPresenterModule_ProvideContractView$app_releaseFactory implements Factory<EditGoodsDetailContract.View> {
  public final EditGoodsDetailPresenterModule module;

  public EditGoodsDetailPresenterModule_ProvideContractView$app_releaseFactory(
      EditGoodsDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public EditGoodsDetailContract.View get() {
    return provideContractView(module);
  }

  public static EditGoodsDetailPresenterModule_ProvideContractView$app_releaseFactory create(
      EditGoodsDetailPresenterModule module) {
    return new EditGoodsDetailPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Static so that callers holding a module can get the view without creating a factory. get uses
   * this same method.
   */
  public static EditGoodsDetailContract.View provideContractView(
      EditGoodsDetailPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
