/*
 * Fills the presenter field of a GoodsOrderMsgListFragment that already exists. injectMembers
 * takes one presenter from the stored provider and hands it to the static injectPresenter. The
 * component skips this class's instance and calls that static method directly with its own
 * provider.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsOrderMsgListFragment_MembersInjector implements MembersInjector<GoodsOrderMsgListFragment> {
  public final Provider<GoodsOrderMsgListPresenter> presenterProvider;

  public GoodsOrderMsgListFragment_MembersInjector(
      Provider<GoodsOrderMsgListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<GoodsOrderMsgListFragment> create(
      Provider<GoodsOrderMsgListPresenter> presenterProvider) {
    return new GoodsOrderMsgListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(GoodsOrderMsgListFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Writes the field named in the annotation; a null presenter is stored as is, with no check
   * here.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListFragment.mGoodsOrderMsgListPresenter")
  public static void injectPresenter(GoodsOrderMsgListFragment instance,
      GoodsOrderMsgListPresenter presenter) {
    instance.mGoodsOrderMsgListPresenter = presenter;
  }
}
