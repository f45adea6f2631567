/*
 * Turns ChapterDetailPresenterModule.provideView into a Factory of ChapterDetailContract.View.
 * DaggerChapterDetailComponent passes this factory to the chapter detail presenter factory.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ChapterDetailPresenterModule_ProvideContractView$app_releaseFactory implements Factory<ChapterDetailContract.View> {
  public final ChapterDetailPresenterModule module;

  public ChapterDetailPresenterModule_ProvideContractView$app_releaseFactory(ChapterDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public ChapterDetailContract.View get() {
    // No caching: each call reaches the module again, so a single view relies on the presenter
    // above it being cached.
    return provideContractView(module);
  }

  public static ChapterDetailPresenterModule_ProvideContractView$app_releaseFactory create(ChapterDetailPresenterModule module) {
    return new ChapterDetailPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ChapterDetailContract.View provideContractView(ChapterDetailPresenterModule instance) {
    // A null from the module's provideView throws NullPointerException here instead of reaching
    // the presenter.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
