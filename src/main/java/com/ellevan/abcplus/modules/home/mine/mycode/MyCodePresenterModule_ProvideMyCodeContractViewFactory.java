/*
 * Provides MyCodeContract.View from a MyCodePresenterModule. get and the static proxy both call
 * the module's provider method and reject a null result.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MyCodePresenterModule_ProvideMyCodeContractViewFactory implements Factory<MyCodeContract.View> {
  public final MyCodePresenterModule module;

  public MyCodePresenterModule_ProvideMyCodeContractViewFactory(MyCodePresenterModule module) {
    this.module = module;
  }

  @Override
  public MyCodeContract.View get() {
    return proxyProvideMyCodeContractView(module);
  }

  /**
   * Static equivalent of the constructor.
   */
  public static MyCodePresenterModule_ProvideMyCodeContractViewFactory create(
      MyCodePresenterModule module) {
    return new MyCodePresenterModule_ProvideMyCodeContractViewFactory(module);
  }

  public static MyCodeContract.View proxyProvideMyCodeContractView(MyCodePresenterModule instance) {
    // A null view held by the module throws here, at provision time.
    return Preconditions.checkNotNullFromProvides(instance.provideMyCodeContractView());
  }
}
