/*
 * A Dagger factory for CacheManager. get reads a CacheImp from the provider and passes it to
 * newInstance, which calls the constructor. The factory itself creates a new manager on each call.
 * create builds the factory from a provider.
 */
package com.ellevan.abcplus.data.source.local;

import com.evratix.baseproject.cache.CacheImp;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CacheManager_Factory implements Factory<CacheManager> {
  public final Provider<CacheImp> cacheImpProvider;

  public CacheManager_Factory(Provider<CacheImp> cacheImpProvider) {
    this.cacheImpProvider = cacheImpProvider;
  }

  @Override
  public CacheManager get() {
    return newInstance(cacheImpProvider.get());
  }

  public static CacheManager_Factory create(Provider<CacheImp> cacheImpProvider) {
    return new CacheManager_Factory(cacheImpProvider);
  }

  public static CacheManager newInstance(CacheImp cacheImp) {
    return new CacheManager(cacheImp);
  }
}
