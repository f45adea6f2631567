/*
 * Wires a goods-order activity to its presenter. Builder collects a GoodsOrderPresenterModule and
 * an AppComponent, build() passes both to the private constructor, and initialize() chains the
 * providers. The presenter factory then receives the module's view, the Application and two
 * repositories that both draw on one ServiceManager provider. inject() reads the presenter through
 * the wrapped presenter provider and sets it on the activity. The provider fields are assigned
 * once in initialize() and read on every injection, so initialize() must finish before inject()
 * runs, and the constructor guarantees this.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerGoodsOrderComponent implements GoodsOrderComponent {
  // Asks the module given to the builder for the view each time it is read.
  public Provider<GoodsOrderContract.View> provideContractView$app_releaseProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<GoodsOrderPresenter> goodsOrderPresenterProvider;

  // Private, so instances come only from Builder.build(), which has already checked both inputs.
  private DaggerGoodsOrderComponent(GoodsOrderPresenterModule goodsOrderPresenterModuleParam, AppComponent appComponentParam) {
    initialize(goodsOrderPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final GoodsOrderPresenterModule goodsOrderPresenterModuleParam, final AppComponent appComponentParam) {
    // Fields are assigned in dependency order. serviceManagerProvider must hold its adapter before
    // the repository factories are created, because each create() call is passed the field's
    // current value, and any other order would hand them null.
    this.provideContractView$app_releaseProvider = GoodsOrderPresenterModule_ProvideContractView$app_releaseFactory.create(goodsOrderPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // The presenter factory is wrapped with DoubleCheck.provider before it is stored, and injection
    // always reads the presenter through this stored provider rather than the raw factory.
    this.goodsOrderPresenterProvider = DoubleCheck.provider(GoodsOrderPresenter_Factory.create(provideContractView$app_releaseProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(GoodsOrderActivity activity) {
    injectGoodsOrderActivity(activity);
  }

  public final GoodsOrderActivity injectGoodsOrderActivity(GoodsOrderActivity instance) {
    // The presenter is fetched only when an activity is injected, not when the component is built.
    BaseActivity_MembersInjector.injectPresenter(instance, goodsOrderPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public GoodsOrderPresenterModule goodsOrderPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder goodsOrderPresenterModule(GoodsOrderPresenterModule goodsOrderPresenterModule) {
      this.goodsOrderPresenterModule = Preconditions.checkNotNull(goodsOrderPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public GoodsOrderComponent build() {
      // checkBuilderRequirement throws IllegalStateException if a required input was never set, so
      // a half-filled builder fails here and not later during injection.
      Preconditions.checkBuilderRequirement(goodsOrderPresenterModule, GoodsOrderPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGoodsOrderComponent(goodsOrderPresenterModule, appComponent);
    }
  }

  // Adapts AppComponent.Application() to a Provider. It keeps only the AppComponent reference and
  // calls back into it on every get().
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

  // Same adapter for serviceManager(); this one instance feeds both repository factories.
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
