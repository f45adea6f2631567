/*
 * Gives an existing GoodsBrandListFragment its presenter. injectMembers asks presenterProvider
 * once per call and writes the result through the static setter.
 * DaggerGoodsBrandListPresenterComponent calls that setter directly, so both paths fill
 * mGoodsBrandListPresenter the same way.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsBrandListFragment_MembersInjector implements MembersInjector<GoodsBrandListFragment> {
  public final Provider<GoodsBrandListPresenter> presenterProvider;

  public GoodsBrandListFragment_MembersInjector(
      Provider<GoodsBrandListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<GoodsBrandListFragment> create(
      Provider<GoodsBrandListPresenter> presenterProvider) {
    return new GoodsBrandListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(GoodsBrandListFragment instance) {
    // Each call to injectMembers asks presenterProvider again and overwrites the field.
    injectGoodsBrandListPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.send.brand_list.GoodsBrandListFragment.mGoodsBrandListPresenter")
  public static void injectGoodsBrandListPresenter(GoodsBrandListFragment instance,
      GoodsBrandListPresenter goodsBrandListPresenter) {
    // The assignment is plain, with no check, so whatever the provider returns is stored.
    instance.mGoodsBrandListPresenter = goodsBrandListPresenter;
  }
}
