/*
 * Dagger factory that supplies the comment-reply view by asking CommentReplyModule for it on every
 * get(). Nothing is cached here, so any reuse of the view depends on whatever wraps this factory.
 */
package com.ellevan.abcplus.modules.dynamic.comment.reply;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CommentReplyModule_ProvideDigListContractViewFactory
    implements Factory<CommentReplyContract.View> {
  public final CommentReplyModule module;

  public CommentReplyModule_ProvideDigListContractViewFactory(CommentReplyModule module) {
    this.module = module;
  }

  @Override
  public CommentReplyContract.View get() {
    return provideDigListContractView(module);
  }

  public static CommentReplyModule_ProvideDigListContractViewFactory create(
      CommentReplyModule module) {
    return new CommentReplyModule_ProvideDigListContractViewFactory(module);
  }

  /**
   * Static form of the provision, shared by get() and callable without a factory instance; the
   * module's result passes through Preconditions.checkNotNullFromProvides before it is returned.
   */
  public static CommentReplyContract.View provideDigListContractView(CommentReplyModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDigListContractView());
  }
}
