/*
 * Sets the presenter field on GalleryPictureFragment, either from a Provider through injectMembers
 * or directly through the static injectGalleryPresenter, which DaggerGalleryComponent calls with a
 * new presenter.
 */
package com.ellevan.abcplus.modules.gallery;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GalleryPictureFragment_MembersInjector implements MembersInjector<GalleryPictureFragment> {
  public final Provider<GalleryPresenter> presenterProvider;

  public GalleryPictureFragment_MembersInjector(Provider<GalleryPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<GalleryPictureFragment> create(
      Provider<GalleryPresenter> presenterProvider) {
    return new GalleryPictureFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(GalleryPictureFragment instance) {
    // Each call asks the provider for a value, so whether fragments share one presenter depends on
    // what that provider returns.
    injectGalleryPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.gallery.GalleryPictureFragment.mGalleryPresenter")
  public static void injectGalleryPresenter(GalleryPictureFragment instance,
      GalleryPresenter galleryPresenter) {
    // The field is written directly from this class, so it must remain visible at package level in
    // the fragment.
    instance.mGalleryPresenter = galleryPresenter;
  }
}
