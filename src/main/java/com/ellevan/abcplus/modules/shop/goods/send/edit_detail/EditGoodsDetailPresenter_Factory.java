/*
 * Builds a fully filled EditGoodsDetailPresenter. get first constructs the presenter with the
 * contract view. It then sets the Application, runs the base setup hook, and sets the dynamic,
 * shop and upload repositories, using the setters on the base presenter classes and on
 * EditGoodsDetailPresenter_MembersInjector. All inputs arrive as providers and are read only when
 * get runs.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds one provider for each dependency. Nothing is read in the constructor, so the providers may
 * be wired before the values they give exist.
 */
@DaggerGenerated
public final class EditGoodsDetailPresenter_Factory implements Factory<EditGoodsDetailPresenter> {
  public final Provider<EditGoodsDetailContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public EditGoodsDetailPresenter_Factory(
      Provider<EditGoodsDetailContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  /**
   * Every call constructs a new presenter. Whether the repositories or the Application are shared
   * between calls depends only on the providers passed in.
   */
  @Override
  public EditGoodsDetailPresenter get() {
    EditGoodsDetailPresenter instance = newInstance(contractViewProvider.get());
    // injectSetup runs after the Application is set and before any repository is assigned. Code in
    // that hook can therefore see the Application but not the repositories, and moving these lines
    // changes what it sees.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    EditGoodsDetailPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    EditGoodsDetailPresenter_MembersInjector.injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    return instance;
  }

  /**
   * Makes a factory from the five providers in the same order as the constructor.
   */
  public static EditGoodsDetailPresenter_Factory create(
      Provider<EditGoodsDetailContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new EditGoodsDetailPresenter_Factory(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider);
  }

  /**
   * Takes only the view. Everything else is set after construction, so the constructor itself
   * cannot use the Application or the repositories.
   */
  public static EditGoodsDetailPresenter newInstance(EditGoodsDetailContract.View contractView) {
    return new EditGoodsDetailPresenter(contractView);
  }
}
