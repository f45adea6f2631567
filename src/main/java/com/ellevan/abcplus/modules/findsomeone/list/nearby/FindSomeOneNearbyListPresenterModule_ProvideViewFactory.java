/*
 * Supplies the nearby list's view to Dagger from a FindSomeOneNearbyListPresenterModule instance.
 * get delegates to the static provideView, which calls the module's provideView and throws if that
 * returns null, so injection never receives a null view. Each call reads the module's field again.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class FindSomeOneNearbyListPresenterModule_ProvideViewFactory implements Factory<FindSomeOneNearbyListContract.View> {
  public final FindSomeOneNearbyListPresenterModule module;

  public FindSomeOneNearbyListPresenterModule_ProvideViewFactory(FindSomeOneNearbyListPresenterModule module) {
    this.module = module;
  }

  @Override
  public FindSomeOneNearbyListContract.View get() {
    return provideView(module);
  }

  public static FindSomeOneNearbyListPresenterModule_ProvideViewFactory create(FindSomeOneNearbyListPresenterModule module) {
    return new FindSomeOneNearbyListPresenterModule_ProvideViewFactory(module);
  }

  public static FindSomeOneNearbyListContract.View provideView(FindSomeOneNearbyListPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
