/*
 * Wires the shopping-cart screen: from a ShoppingCartModule and an AppComponent it builds
 * providers that produce a ShoppingCartPresenter and place it into a ShoppingCartFragment.
 * initialize links the view, Application, ServiceManager, the dynamic and shop repositories, and
 * then the presenter, in that order. inject passes the presenter to the fragment through
 * ShoppingCartFragment_MembersInjector's static setter.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The public provider fields are set only inside initialize, which the private constructor calls
 * once.
 */
@DaggerGenerated
public final class DaggerShoppingCartComponent implements ShoppingCartComponent {
  /**
   * Every fragment injection reads the presenter from here: the presenter factory after it has
   * passed through DoubleCheck.provider.
   */
  public Provider<ShoppingCartPresenter> presenterProvider;

  public Provider<Application> applicationProvider;

  public Provider<ShoppingCartContract.View> provideContractViewProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  private DaggerShoppingCartComponent(
      ShoppingCartModule shoppingCartModuleParam,
      AppComponent appComponentParam) {

    initialize(shoppingCartModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each create call keeps the provider objects it is given, so serviceManagerProvider must be
   * assigned before the repository factories, and all of them before the presenter. Otherwise a
   * null would be kept.
   */
  public final void initialize(final ShoppingCartModule shoppingCartModuleParam,
      final AppComponent appComponentParam) {
    this.provideContractViewProvider = ShoppingCartModule_ProvideContractView$app_releaseFactory.create(shoppingCartModuleParam);

    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repositories use the same serviceManagerProvider, so they get their ServiceManager from
    // the one AppComponent.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);

    this.presenterProvider = DoubleCheck.provider(ShoppingCartPresenter_Factory.create(provideContractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(ShoppingCartFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * Only the presenter is injected into the fragment, and the same fragment is returned.
   */
  public final ShoppingCartFragment injectFragment(ShoppingCartFragment instance) {
    ShoppingCartFragment_MembersInjector.injectShoppingCartPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Reads Application from the AppComponent on each get and passes it through Preconditions.checkNotNullFromComponent.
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
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }

  /**
   * build needs both the module and the AppComponent to have been set first.
   */
  public static final class Builder {
    public ShoppingCartModule shoppingCartModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * The module is checked before the AppComponent, so when both are missing, only the module is
     * named in the IllegalStateException.
     */
    public ShoppingCartComponent build() {
      if (shoppingCartModule == null) {
        throw new IllegalStateException(ShoppingCartModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerShoppingCartComponent(shoppingCartModule, appComponent);
    }

    public Builder shoppingCartModule(ShoppingCartModule shoppingCartModule) {
      this.shoppingCartModule = Preconditions.checkNotNull(shoppingCartModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
