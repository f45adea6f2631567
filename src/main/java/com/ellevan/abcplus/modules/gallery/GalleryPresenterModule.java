package com.ellevan.abcplus.modules.gallery;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the picture page to GalleryPresenter as its contract view.
 */
@Module
public class GalleryPresenterModule {
    public GalleryConstract.View mView;

    public GalleryPresenterModule(GalleryConstract.View view) {
        mView = view;
    }

    @Provides
    public GalleryConstract.View provideGalleryConstractView() {
        return mView;
    }
}
