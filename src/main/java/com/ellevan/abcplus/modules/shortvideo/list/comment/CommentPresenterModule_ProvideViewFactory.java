/*
 * Supplies the comment view from a CommentPresenterModule as a Dagger Factory. get and the static
 * provideView both call the module's provideView and reject a null result. A module built with a
 * null view therefore fails when the view is provided, not later.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CommentPresenterModule_ProvideViewFactory implements Factory<CommentContract.View> {
  public final CommentPresenterModule module;

  public CommentPresenterModule_ProvideViewFactory(CommentPresenterModule module) {
    this.module = module;
  }

  @Override
  public CommentContract.View get() {
    return provideView(module);
  }

  public static CommentPresenterModule_ProvideViewFactory create(CommentPresenterModule module) {
    return new CommentPresenterModule_ProvideViewFactory(module);
  }

  public static CommentContract.View provideView(CommentPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
