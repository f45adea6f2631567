/*
 * Supplies the module's view for presenter construction, either through a reusable factory object
 * or through a static call.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DynamicCommentTollPresenterModule_ProvideDynamicCommentTollContractViewFactory implements Factory<DynamicCommentTollContract.View> {
  public final DynamicCommentTollPresenterModule module;

  public DynamicCommentTollPresenterModule_ProvideDynamicCommentTollContractViewFactory(DynamicCommentTollPresenterModule module) {
    this.module = module;
  }

  @Override
  public DynamicCommentTollContract.View get() {
    // Delegates to the static method, so both paths apply the same null check.
    return provideView(module);
  }

  public static DynamicCommentTollPresenterModule_ProvideDynamicCommentTollContractViewFactory create(DynamicCommentTollPresenterModule module) {
    return new DynamicCommentTollPresenterModule_ProvideDynamicCommentTollContractViewFactory(module);
  }

  public static DynamicCommentTollContract.View provideView(DynamicCommentTollPresenterModule instance) {
    // Throws a NullPointerException if the module returns null, so a missing view surfaces when
    // the presenter is built.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
