/*
 * Builds the object graph for the shopping cart order screen and hands a presenter to its
 * activity. The builder requires both a presenter module and an AppComponent, and build() passes
 * them to the constructor, which wires the providers in initialize(). The view comes from the
 * module, and the Application and ServiceManager are fetched from the AppComponent on each
 * request. Both repositories are built from the ServiceManager provider, and the presenter
 * provider combines all four. inject() then pulls the presenter from that provider and stores it
 * on the activity.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order;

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
public final class DaggerShoppingCartOrderComponent implements ShoppingCartOrderComponent {
  public Provider<ShoppingCartOrderContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<ShoppingCartOrderPresenter> presenterProvider;

  private DaggerShoppingCartOrderComponent(ShoppingCartOrderPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {

    // Providers are wired here, before the component is returned from build(), so inject() always
    // finds them set.
    initialize(presenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final ShoppingCartOrderPresenterModule presenterModuleParam,
      final AppComponent appComponentParam) {
    this.contractViewProvider = ShoppingCartOrderPresenterModule_ProvideContractView$app_releaseFactory.create(presenterModuleParam);
    // These adapters forward to the AppComponent each time get() is called, and throw
    // NullPointerException if it returns null.
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repositories depend only on the ServiceManager provider and are not wrapped in
    // DoubleCheck, so nothing in this component caches them.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck caches the first presenter it builds, so every injectActivity call on this
    // component receives the same presenter, bound to the module's view.
    this.presenterProvider = DoubleCheck.provider(ShoppingCartOrderPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(ShoppingCartOrderActivity activity) {
    injectActivity(activity);
  }

  public final ShoppingCartOrderActivity injectActivity(ShoppingCartOrderActivity instance) {
    // The presenter is obtained through the caching provider, and is built on the first call, then
    // assigned through the base activity's member injector.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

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
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }

  public static final class Builder {
    public ShoppingCartOrderPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * The setters reject null immediately with NullPointerException, so an unset value can only
     * come from skipping a setter.
     */
    public Builder setPresenterModule(ShoppingCartOrderPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ShoppingCartOrderComponent build() {
      // Both requirements are checked here rather than in the setters, so calling build() without
      // setPresenterModule or setAppComponent throws IllegalStateException naming the missing
      // type.
      Preconditions.checkBuilderRequirement(presenterModule, ShoppingCartOrderPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerShoppingCartOrderComponent(presenterModule, appComponent);
    }
  }
}
