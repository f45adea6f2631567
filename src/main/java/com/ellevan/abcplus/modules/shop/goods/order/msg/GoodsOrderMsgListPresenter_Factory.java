/*
 * Builds a complete GoodsOrderMsgListPresenter from five providers. get creates the presenter with
 * the contract view as its only constructor argument. It then sets fields in a fixed order: first
 * those of the base presenter classes, then the presenter's own shop repository and dao. The
 * component wraps one of these factories in presenterProvider, so the order here decides what each
 * injected step can already see.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsOrderMsgListPresenter_Factory implements Factory<GoodsOrderMsgListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<GoodsOrderMsgListContract.View> contractViewProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  /**
   * The parameter order, view first, must match create and the component's call; the body only
   * copies each provider into its field.
   */
  public GoodsOrderMsgListPresenter_Factory(
      Provider<GoodsOrderMsgListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.contractViewProvider = contractViewProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
  }

  @Override
  public GoodsOrderMsgListPresenter get() {
    // Only the view is available at construction; every other dependency is set afterwards, so the
    // constructor cannot use them.
    GoodsOrderMsgListPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs the presenter's injected methods
    BasePresenter_MembersInjector.injectMethods(instance);
    // Because injectMethods has already run, an injected method sees the application but not yet
    // the dynamic repository, shop repository or dao.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    GoodsOrderMsgListPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    GoodsOrderMsgListPresenter_MembersInjector.injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
    return instance;
  }

  public static GoodsOrderMsgListPresenter_Factory create(
      Provider<GoodsOrderMsgListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    return new GoodsOrderMsgListPresenter_Factory(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, dynamicDetailBeanGreenDaoProvider);
  }

  /**
   * Constructs the presenter without any field injection; a caller using this directly must fill
   * the fields itself, for example through GoodsOrderMsgListPresenter_MembersInjector.
   */
  public static GoodsOrderMsgListPresenter newInstance(GoodsOrderMsgListContract.View rootView) {
    return new GoodsOrderMsgListPresenter(rootView);
  }
}
