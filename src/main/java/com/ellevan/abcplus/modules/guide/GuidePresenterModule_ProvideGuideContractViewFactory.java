/*
 * Generated factory that supplies GuideContract.View by calling GuidePresenterModule.provideView,
 * and get and the static method return the same result.
 */
package com.ellevan.abcplus.modules.guide;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class GuidePresenterModule_ProvideGuideContractViewFactory implements Factory<GuideContract.View> {
  public final GuidePresenterModule module;

  public GuidePresenterModule_ProvideGuideContractViewFactory(GuidePresenterModule module) {
    this.module = module;
  }

  @Override
  public GuideContract.View get() {
    return provideGuideContractView(module);
  }

  public static GuidePresenterModule_ProvideGuideContractViewFactory create(
      GuidePresenterModule module) {
    return new GuidePresenterModule_ProvideGuideContractViewFactory(module);
  }

  public static GuideContract.View provideGuideContractView(GuidePresenterModule instance) {
    // Throws NullPointerException if the module's view is null, so a missing view fails at
    // injection instead of at first use.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
