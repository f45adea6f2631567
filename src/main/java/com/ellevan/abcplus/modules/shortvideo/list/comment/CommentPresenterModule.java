/*
 * Dagger module holding the comment view given at construction and supplying it wherever
 * CommentContract.View is injected.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import dagger.Provides;

@dagger.Module
public class CommentPresenterModule {

  public CommentContract.View view;

  public CommentPresenterModule(CommentContract.View view) {
    this.view = view;
  }

  @Provides
  public CommentContract.View provideView() {
    return view;
  }

}
