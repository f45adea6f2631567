/*
 * Supplies CircleDetailContract.View by asking the module for it. checkNotNullFromProvides throws
 * if provideView returns null, so the view handed to the module's constructor must not be null.
 */
package com.ellevan.abcplus.modules.circle.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CircleDetailPresenterModule_ProvideTopicDetailContractViewFactory implements Factory<CircleDetailContract.View> {
  public final CircleDetailPresenterModule module;

  public CircleDetailPresenterModule_ProvideTopicDetailContractViewFactory(
      CircleDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public CircleDetailContract.View get() {
    return provideView(module);
  }

  public static CircleDetailPresenterModule_ProvideTopicDetailContractViewFactory create(
      CircleDetailPresenterModule module) {
    return new CircleDetailPresenterModule_ProvideTopicDetailContractViewFactory(module);
  }

  /**
   * A static form that lets callers get the view from a module without building a factory, with
   * the same null check.
   */
  public static CircleDetailContract.View provideView(CircleDetailPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
