/*
 * Dagger factory that returns the module's publish view on every get call.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PublishChapterPresenterModule_ProvideFeedBackContractViewFactory implements Factory<PublishChapterContract.View> {
  public final PublishChapterPresenterModule module;

  public PublishChapterPresenterModule_ProvideFeedBackContractViewFactory(
      PublishChapterPresenterModule module) {
    this.module = module;
  }

  @Override
  public PublishChapterContract.View get() {
    return provideFeedBackContractView(module);
  }

  // Same as the constructor; the module is only stored here.
  public static PublishChapterPresenterModule_ProvideFeedBackContractViewFactory create(
      PublishChapterPresenterModule module) {
    return new PublishChapterPresenterModule_ProvideFeedBackContractViewFactory(module);
  }

  public static PublishChapterContract.View provideFeedBackContractView(
      PublishChapterPresenterModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, because
    // the providing method is not marked nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideFeedBackContractView());
  }
}
