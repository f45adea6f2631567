/*
 * Builds a GalleryPresenter by calling its constructor with the view, the GreenDao-backed detail
 * store and the comment repository, passed through unchanged; newInstance does no null checks of
 * its own and sets no other members.
 */
package com.ellevan.abcplus.modules.gallery;

import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.CommentRepository;

import dagger.internal.DaggerGenerated;

/**
 * Constructor stage of the gallery presenter; DaggerGalleryComponent injects the rest.
 */
@DaggerGenerated
public final class GalleryPresenter_Factory {

  public static GalleryPresenter newInstance(GalleryConstract.View rootView,
      DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao, CommentRepository commentRepository) {
    return new GalleryPresenter(rootView, dynamicDetailBeanGreenDao, commentRepository);
  }
}
