package com.ellevan.abcplus.data.source.local;

import com.evratix.baseproject.cache.CacheImp;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A singleton holder: Dagger injects one CacheImp, which is exposed both as a public field and
 * through getCacheImp.
 */
@Singleton
public class CacheManager {

    public CacheImp cacheImp;

    @Inject
    public CacheManager(CacheImp cacheImp) {
        this.cacheImp = cacheImp;
    }

    public CacheImp getCacheImp() {
        return cacheImp;
    }
}
