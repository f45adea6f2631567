/*
 * Supplies the SendGoodsContract.View for the send-goods graph by calling provideView on the
 * stored SendGoodsPresenterModule each time get runs. The static provideContractView passes the
 * module's result through Preconditions.checkNotNullFromProvides. The component obtains its instance through create.
 */
package com.ellevan.abcplus.modules.shop.goods.send;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class SendGoodsPresenterModule_ProvideContractView$app_releaseFactory implements Factory<SendGoodsContract.View> {
  public final SendGoodsPresenterModule module;

  public SendGoodsPresenterModule_ProvideContractView$app_releaseFactory(
      SendGoodsPresenterModule module) {
    this.module = module;
  }

  @Override
  public SendGoodsContract.View get() {
    // Delegates to the static method, so get and any direct caller reach the module by the same
    // path.
    return provideContractView(module);
  }

  public static SendGoodsPresenterModule_ProvideContractView$app_releaseFactory create(
      SendGoodsPresenterModule module) {
    return new SendGoodsPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static SendGoodsContract.View provideContractView(SendGoodsPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
