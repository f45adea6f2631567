/*
 * Provides MyFriendsListContract.View from a MyFriendsListPresenterModule as a Dagger Factory.
 * Both get and the static proxy call provideMyFriendsListContractView and pass the result through
 * checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MyFriendsListPresenterModule_ProvideMyFriendsListContractViewFactory implements Factory<MyFriendsListContract.View> {
  public final MyFriendsListPresenterModule module;

  public MyFriendsListPresenterModule_ProvideMyFriendsListContractViewFactory(
      MyFriendsListPresenterModule module) {
    this.module = module;
  }

  @Override
  public MyFriendsListContract.View get() {
    return proxyProvideMyFriendsListContractView(module);
  }

  /**
   * Static equivalent of the constructor, for callers that build the factory from a module.
   */
  public static MyFriendsListPresenterModule_ProvideMyFriendsListContractViewFactory create(
      MyFriendsListPresenterModule module) {
    return new MyFriendsListPresenterModule_ProvideMyFriendsListContractViewFactory(module);
  }

  public static MyFriendsListContract.View proxyProvideMyFriendsListContractView(
      MyFriendsListPresenterModule instance) {
    // A module holding a null view fails here, when it is provided, and not later inside the
    // presenter.
    return Preconditions.checkNotNullFromProvides(instance.provideMyFriendsListContractView());
  }
}
