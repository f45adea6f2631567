/*
 * Puts a CommentPresenter into the mPresenter field of a CommentFragment. injectMembers asks the
 * provider for a presenter and hands it to injectPresenter, which can also be called directly with
 * a presenter in hand.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Sets the fragment's presenter.
 */
@DaggerGenerated
public final class CommentFragment_MembersInjector implements MembersInjector<CommentFragment> {
  public final Provider<CommentPresenter> mPresenterProvider;

  public CommentFragment_MembersInjector(Provider<CommentPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<CommentFragment> create(Provider<CommentPresenter> mPresenterProvider) {
    return new CommentFragment_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(CommentFragment instance) {
    // The provider is asked again on every injectMembers call, so each fragment gets whatever
    // instance the provider returns at that moment.
    injectPresenter(instance, mPresenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment.mPresenter")
  public static void injectPresenter(CommentFragment instance, CommentPresenter presenter) {
    instance.mPresenter = presenter;
  }
}
