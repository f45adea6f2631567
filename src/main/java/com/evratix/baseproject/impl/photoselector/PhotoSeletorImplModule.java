/*
 * Holds the listener, fragment and crop shape a screen passes in, and hands them to a new
 * PhotoSelectorImpl each time the component asks.
 */
package com.evratix.baseproject.impl.photoselector;

import androidx.fragment.app.Fragment;

import dagger.Module;
import dagger.Provides;

/**
 * Gives a screen its photo selector, told to the screen's listener.
 */
@Module
public class PhotoSeletorImplModule {

    private final PhotoSelectorImpl.IPhotoBackListener mPhotoBackListener;
    private final Fragment mFragment;
    private final int mCropShape;

    public PhotoSeletorImplModule(PhotoSelectorImpl.IPhotoBackListener photoBackListener, Fragment fragment, int cropShape) {
        this.mPhotoBackListener = photoBackListener;
        this.mFragment = fragment;
        this.mCropShape = cropShape;
    }

    @Provides
    public PhotoSelectorImpl providePhotoSelectorImpl() {
        // Builds a fresh selector per call, so each keeps its own picked-photo state.
        return new PhotoSelectorImpl(mPhotoBackListener, mFragment, mCropShape);
    }
}
