/*
 * Adapts the module's provideInfoContainerView() into a Factory, so the component can request the
 * container view like any other dependency; each get() calls the module again and throws on a null
 * result.
 */
package com.ellevan.abcplus.modules.infomation.container;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InfoContainerPresenterModule_ProvideInfoContainerViewFactory implements Factory<InfoMainContract.InfoContainerView> {
  public final InfoContainerPresenterModule module;

  public InfoContainerPresenterModule_ProvideInfoContainerViewFactory(
      InfoContainerPresenterModule module) {
    this.module = module;
  }

  @Override
  public InfoMainContract.InfoContainerView get() {
    return provideInfoContainerView(module);
  }

  public static InfoContainerPresenterModule_ProvideInfoContainerViewFactory create(
      InfoContainerPresenterModule module) {
    return new InfoContainerPresenterModule_ProvideInfoContainerViewFactory(module);
  }

  public static InfoMainContract.InfoContainerView provideInfoContainerView(
      InfoContainerPresenterModule instance) {
    // The static form reaches the module method without a factory instance, and a null from the
    // module throws here.
    return Preconditions.checkNotNullFromProvides(instance.provideInfoContainerView());
  }
}
