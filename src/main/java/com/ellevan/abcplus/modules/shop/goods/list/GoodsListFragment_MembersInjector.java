/*
 * Sets the presenter field of a GoodsListFragment in one of two ways. injectMembers draws the
 * presenter from a stored provider, while the component calls the static injectGoodsListPresenter
 * with a presenter it has already obtained.
 */
package com.ellevan.abcplus.modules.shop.goods.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GoodsListFragment_MembersInjector implements MembersInjector<GoodsListFragment> {
  public final Provider<GoodsListPresenter> goodsListPresenterProvider;

  public GoodsListFragment_MembersInjector(Provider<GoodsListPresenter> goodsListPresenterProvider) {
    this.goodsListPresenterProvider = goodsListPresenterProvider;
  }

  public static MembersInjector<GoodsListFragment> create(
      Provider<GoodsListPresenter> goodsListPresenterProvider) {
    return new GoodsListFragment_MembersInjector(goodsListPresenterProvider);
  }

  @Override
  public void injectMembers(GoodsListFragment instance) {
    // Each call fetches a presenter from the provider at that moment, so what the fragment
    // receives depends on how that provider was built.
    injectGoodsListPresenter(instance, goodsListPresenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment.mGoodsListPresenter")
  public static void injectGoodsListPresenter(GoodsListFragment instance,
      GoodsListPresenter goodsListPresenter) {
    instance.mGoodsListPresenter = goodsListPresenter;
  }
}
