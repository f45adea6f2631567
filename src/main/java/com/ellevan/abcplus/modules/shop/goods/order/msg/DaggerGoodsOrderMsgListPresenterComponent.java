/*
 * Builds the dependency graph for the goods-order message list screen and injects its fragment. A
 * Builder collects a GoodsOrderMsgListPresenterModule and an AppComponent. build checks both and
 * calls the private constructor, which runs initialize once to create every provider. Application
 * and ServiceManager come from the AppComponent through two small adapter classes, and the
 * contract view comes from the module. The repositories, the dao and finally the presenter are
 * built from those, and inject puts the presenter from presenterProvider into the fragment's
 * field.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerGoodsOrderMsgListPresenterComponent implements GoodsOrderMsgListPresenterComponent {
  /**
   * These fields are assigned only by initialize, so they stay null until the constructor has run
   * it.
   */
  public Provider<Application> applicationProvider;

  public Provider<GoodsOrderMsgListContract.View> contractViewProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  /**
   * The only provider read after setup; the others reach the presenter only through its factory.
   */
  public Provider<GoodsOrderMsgListPresenter> presenterProvider;

  /**
   * Reached only from Builder.build, after both arguments have passed the builder checks.
   */
  private DaggerGoodsOrderMsgListPresenterComponent(
      GoodsOrderMsgListPresenterModule goodsOrderMsgListPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(goodsOrderMsgListPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. GoodsOrderMsgListPresenter_Factory stores the five providers it is given
   * in fields, so all five must be assigned before presenterProvider or a null would be kept.
   * Likewise serviceManagerProvider and applicationProvider are assigned before the calls that
   * read them.
   */
  public final void initialize(
      final GoodsOrderMsgListPresenterModule goodsOrderMsgListPresenterModuleParam,
      final AppComponent appComponentParam) {
    // The view is whatever the module's getView returns; nothing in this component builds it.
    this.contractViewProvider = GoodsOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory.create(goodsOrderMsgListPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repositories draw on the same serviceManagerProvider, which asks the AppComponent on
    // every get.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.dynamicDetailBeanGreenDaoProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    // The presenter is created once per component and shared afterwards
    this.presenterProvider = DoubleCheck.provider(GoodsOrderMsgListPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, dynamicDetailBeanGreenDaoProvider));
  }

  @Override
  public void inject(GoodsOrderMsgListFragment goodsOrderMsgListFragment) {
    injectGoodsOrderMsgListFragment(goodsOrderMsgListFragment);
  }

  /**
   * Sets the field directly through the static helper, so the fragment is created elsewhere and
   * only filled in here; the same instance is returned.
   */
  public final GoodsOrderMsgListFragment injectGoodsOrderMsgListFragment(
      GoodsOrderMsgListFragment instance) {
    GoodsOrderMsgListFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public GoodsOrderMsgListPresenterModule goodsOrderMsgListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * Calling this again replaces the earlier module; only the last value reaches build.
     */
    public Builder presenterModule(
        GoodsOrderMsgListPresenterModule goodsOrderMsgListPresenterModule) {
      this.goodsOrderMsgListPresenterModule = Preconditions.checkNotNull(goodsOrderMsgListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws if presenterModule or appComponent was never called. Each build makes a new component
     * with its own presenter provider, so two components never share a presenter.
     */
    public GoodsOrderMsgListPresenterComponent build() {
      Preconditions.checkBuilderRequirement(goodsOrderMsgListPresenterModule, GoodsOrderMsgListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGoodsOrderMsgListPresenterComponent(goodsOrderMsgListPresenterModule, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's Application() method to a Provider; it keeps no value of its own, so
   * every get asks the component again.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * The same adapter for the service manager; nothing is cached between calls.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
