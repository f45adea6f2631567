package com.evratix.common.dagger.module;

import dagger.Module;

/**
 * The image loading part of the graph: pictures load through Glide directly, so it gives nothing.
 */
@Module
public class ImageModule {
}
