/*
 * Builds the object graph for the goods detail screens. A Builder collects a
 * GoodsDetailContaerPresenterModule and an AppComponent, and build checks that both were set
 * before constructing the component. initialize then wires the providers in dependency order:
 * first the module's view and the AppComponent's Application and ServiceManager, then the two
 * repositories and the DAO, and finally the presenter provider. GoodsDetailActivity and
 * GoodsSnapshotActivity are both injected from that same presenter provider, so they receive
 * presenters built from identical wiring and the view the module supplies.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;
import com.ellevan.abcplus.modules.shop.goods.snapshot.goods.GoodsSnapshotActivity;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerGoodsDetailConaterComponent implements GoodsDetailConaterComponent {
  /**
   * initialize sets each provider field once, and none is null after construction. Only later
   * providers or the inject methods read them.
   */
  public Provider<Application> applicationProvider;

  public Provider<GoodsDetailContanerContract.View> provideContractView$app_releaseProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanV2GreenDaoProvider;

  public Provider<GoodsDetailContanerPresenter> goodsDetailContanerPresenterProvider;

  private DaggerGoodsDetailConaterComponent(GoodsDetailContaerPresenterModule goodsDetailContaerPresenterModuleParam,
      AppComponent appComponentParam) {
    // All wiring happens here during construction, so inject can be called as soon as build
    // returns.
    initialize(goodsDetailContaerPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final GoodsDetailContaerPresenterModule goodsDetailContaerPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.provideContractView$app_releaseProvider = GoodsDetailContaerPresenterModule_ProvideContractView$app_releaseFactory.create(goodsDetailContaerPresenterModuleParam);
    // These wrappers ask the AppComponent each time get is called rather than reading its values
    // now.
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Factories receive the provider object held at this moment, which is why
    // serviceManagerProvider is assigned on the line above. Swapping the order would pass null
    // into the repository factories.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.dynamicDetailBeanV2GreenDaoProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    // The presenter factory is wrapped by DoubleCheck.provider before it is stored, and every inject
    // method goes through this wrapped provider.
    this.goodsDetailContanerPresenterProvider = DoubleCheck.provider(GoodsDetailContanerPresenter_Factory.create(provideContractView$app_releaseProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, dynamicDetailBeanV2GreenDaoProvider));
  }

  @Override
  public void inject(GoodsDetailActivity activity) {
    injectGoodsDetailActivity(activity);
  }

  @Override
  public void inject(GoodsSnapshotActivity goodsSnapshotActivity) {
    injectGoodsSnapshotActivity(goodsSnapshotActivity);
  }

  public final GoodsDetailActivity injectGoodsDetailActivity(GoodsDetailActivity instance) {
    // Writes the presenter through the base activity's injector, so the field being filled belongs
    // to the BaseActivity side of the activity. The same instance is returned to allow chaining.
    BaseActivity_MembersInjector.injectPresenter(instance, goodsDetailContanerPresenterProvider.get());
    return instance;
  }

  public final GoodsSnapshotActivity injectGoodsSnapshotActivity(GoodsSnapshotActivity instance) {
    // GoodsSnapshotActivity takes the same presenter type as the detail activity and is filled the
    // same way.
    BaseActivity_MembersInjector.injectPresenter(instance, goodsDetailContanerPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public GoodsDetailContaerPresenterModule goodsDetailContaerPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder goodsDetailContaerPresenterModule(
        GoodsDetailContaerPresenterModule goodsDetailContaerPresenterModule) {
      this.goodsDetailContaerPresenterModule = Preconditions.checkNotNull(goodsDetailContaerPresenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement fails if either setter was never called. Both
     * goodsDetailContaerPresenterModule and setAppComponent must therefore be called before build.
     */
    public GoodsDetailConaterComponent build() {
      Preconditions.checkBuilderRequirement(goodsDetailContaerPresenterModule, GoodsDetailContaerPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGoodsDetailConaterComponent(goodsDetailContaerPresenterModule, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's Application accessor to the Provider interface, so factories that
   * expect a Provider can take it. It calls the accessor on every get instead of keeping a copy.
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

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      // Like the Application adapter, this asks the AppComponent for the ServiceManager on each
      // get.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
