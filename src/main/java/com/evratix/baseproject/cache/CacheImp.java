package com.evratix.baseproject.cache;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The local cache of the app's beans, handed to CacheManager by the graph.
 */
@Singleton
public class CacheImp {

    @Inject
    public CacheImp() {
    }
}
