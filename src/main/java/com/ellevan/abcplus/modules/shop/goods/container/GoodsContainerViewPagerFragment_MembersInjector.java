/*
 * Fills the ShopRepository field of a GoodsContainerViewPagerFragment that already exists.
 * injectMembers takes one repository from the provider it holds and passes it to the static
 * setter, which writes it into the fragment's field.
 */
package com.ellevan.abcplus.modules.shop.goods.container;

import com.ellevan.abcplus.data.source.repository.ShopRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsContainerViewPagerFragment_MembersInjector implements MembersInjector<GoodsContainerViewPagerFragment> {
  public final Provider<ShopRepository> mShopRepositoryProvider;

  public GoodsContainerViewPagerFragment_MembersInjector(
      Provider<ShopRepository> mShopRepositoryProvider) {
    this.mShopRepositoryProvider = mShopRepositoryProvider;
  }

  public static MembersInjector<GoodsContainerViewPagerFragment> create(
      Provider<ShopRepository> mShopRepositoryProvider) {
    return new GoodsContainerViewPagerFragment_MembersInjector(mShopRepositoryProvider);
  }

  @Override
  public void injectMembers(GoodsContainerViewPagerFragment instance) {
    // Asks the provider on every call, so each injection gets whatever the provider returns at
    // that moment.
    injectMShopRepository(instance, mShopRepositoryProvider.get());
  }

  /**
   * Static so a caller that already holds a repository can set the field without a provider; the
   * argument is stored exactly as given.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.container.GoodsContainerViewPagerFragment.mShopRepository")
  public static void injectMShopRepository(GoodsContainerViewPagerFragment instance,
      ShopRepository mShopRepository) {
    instance.shopRepository = mShopRepository;
  }
}
