/*
 * Dagger factory that yields the view held by a SearchSomeOnePresenterModule each time get is
 * called, through the static providesView.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class SearchSomeOnePresenterModule_ProvidesViewFactory implements Factory<SearchSomeOneContract.View> {
  public final SearchSomeOnePresenterModule module;

  public SearchSomeOnePresenterModule_ProvidesViewFactory(SearchSomeOnePresenterModule module) {
    this.module = module;
  }

  @Override
  public SearchSomeOneContract.View get() {
    return providesView(module);
  }

  public static SearchSomeOnePresenterModule_ProvidesViewFactory create(SearchSomeOnePresenterModule module) {
    return new SearchSomeOnePresenterModule_ProvidesViewFactory(module);
  }

  public static SearchSomeOneContract.View providesView(SearchSomeOnePresenterModule instance) {
    // Throws if the module's providesView returns null, so a null view fails here rather than
    // later inside the presenter.
    return Preconditions.checkNotNullFromProvides(instance.providesView());
  }
}
