/*
 * Adapts the module's provideContractView method into a Factory for ChapterListContract.View, so
 * the component can pass the view to ChapterListPresenter_Factory as a provider.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChapterListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<ChapterListContract.View> {
  public final ChapterListPresenterModule module;

  public ChapterListPresenterModule_ProvideContractView$app_releaseFactory(
      ChapterListPresenterModule module) {
    this.module = module;
  }

  @Override
  public ChapterListContract.View get() {
    return provideContractView(module);
  }

  public static ChapterListPresenterModule_ProvideContractView$app_releaseFactory create(
      ChapterListPresenterModule module) {
    return new ChapterListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ChapterListContract.View provideContractView(ChapterListPresenterModule instance) {
    // A null from the module method throws here instead of reaching the presenter constructor;
    // every get() calls the module method again.
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
