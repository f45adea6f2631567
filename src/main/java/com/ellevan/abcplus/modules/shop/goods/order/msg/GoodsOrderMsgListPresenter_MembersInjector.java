/*
 * Fills the injectable fields of a GoodsOrderMsgListPresenter that was created elsewhere. Unlike
 * the factory, it holds no view provider, because the view is a constructor argument and is
 * already set. injectMembers follows the same order as GoodsOrderMsgListPresenter_Factory.get:
 * application, injected methods, base dynamic repository, then the shop repository and dao. The
 * last two go through the static helpers here, which the factory also calls directly.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsOrderMsgListPresenter_MembersInjector implements MembersInjector<GoodsOrderMsgListPresenter> {
  /**
   * Each provider is read once per injectMembers call.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public GoodsOrderMsgListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
  }

  public static MembersInjector<GoodsOrderMsgListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    return new GoodsOrderMsgListPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, dynamicDetailBeanGreenDaoProvider);
  }

  @Override
  public void injectMembers(GoodsOrderMsgListPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs the presenter's injected methods
    BasePresenter_MembersInjector.injectMethods(instance);
    // Base class fields come before the presenter's own fields, matching the order in the factory.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectShopRepository(instance, shopRepositoryProvider.get());
    injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
  }

  /**
   * Injects a value into the {@code mShopRepository} field of a {@link GoodsOrderMsgListPresenter}.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListPresenter.mShopRepository")
  public static void injectShopRepository(GoodsOrderMsgListPresenter instance,
      ShopRepository shopRepository) {
    // A plain field write; a null repository is stored without a check.
    instance.mShopRepository = shopRepository;
  }

  /**
   * Injects a value into the {@code mDynamicDetailBeanV2GreenDao} field of a
   * {@link GoodsOrderMsgListPresenter}.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListPresenter.mDynamicDetailBeanV2GreenDao")
  public static void injectDynamicDetailBeanGreenDao(GoodsOrderMsgListPresenter instance,
      DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao) {
    // Writes the value as given; nothing here checks for null.
    instance.mDynamicDetailBeanV2GreenDao = dynamicDetailBeanGreenDao;
  }
}
