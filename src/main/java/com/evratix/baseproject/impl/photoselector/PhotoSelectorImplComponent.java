package com.evratix.baseproject.impl.photoselector;

import dagger.Component;

/**
 * Builds a screen's photo selector.
 */
@Component(modules = PhotoSeletorImplModule.class)
public interface PhotoSelectorImplComponent {
    PhotoSelectorImpl photoSelectorImpl();
}
