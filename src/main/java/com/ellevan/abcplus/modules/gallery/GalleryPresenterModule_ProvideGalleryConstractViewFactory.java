/*
 * Hands the gallery module's view to the injection graph; checkNotNullFromProvides throws if the
 * module's provider method returns null, so a null view never reaches the presenter.
 */
package com.ellevan.abcplus.modules.gallery;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * Supplies the module's contract view to the component.
 */
@DaggerGenerated
public final class GalleryPresenterModule_ProvideGalleryConstractViewFactory {

  public static GalleryConstract.View provideGalleryConstractView(GalleryPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGalleryConstractView());
  }
}
