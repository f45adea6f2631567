/*
 * Wires the look-return screen's presenter from a LookReturnModule and a parent AppComponent. The
 * Builder collects both inputs, and build checks that both were given. The private constructor
 * then runs initialize once, which links the providers in a chain: the view comes from the module,
 * Application and ServiceManager come from AppComponent, two repositories are built on that
 * ServiceManager, and a presenter factory is fed by all of them. inject then gives the activity a
 * presenter taken from the cached presenter provider.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return;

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
public final class DaggerLookReturnComponent implements LookReturnComponent {
  /**
   * These provider fields are set only in initialize, so they stay null until the constructor has
   * run it.
   */
  public Provider<LookReturnContract.View> view;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<ShopRepository> shopRepository;

  public Provider<LookReturnPresenter> presenter;

  private DaggerLookReturnComponent(LookReturnModule lookReturnModuleParam,
      AppComponent appComponentParam) {

    initialize(lookReturnModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final LookReturnModule lookReturnModuleParam,
      final AppComponent appComponentParam) {
    // This provider calls the module's provideView on each get and does not keep the result.
    this.view = LookReturnModule_ProvideContractView$app_releaseFactory.create(lookReturnModuleParam);

    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);

    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);

    // Both repository factories share one ServiceManager provider, and that provider asks
    // AppComponent again on every get.
    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);

    this.shopRepository = ShopRepository_Factory.create(serviceManager);

    // DoubleCheck keeps the first presenter it makes, so every activity injected through this
    // component instance gets that same presenter object. The factories below it are used only on
    // the first get.
    this.presenter = DoubleCheck.provider(LookReturnPresenter_Factory.create(view, application, baseDynamicRepository, shopRepository));
  }

  @Override
  public void inject(LookReturnActivity lookReturnActivity) {
    injectActivity(lookReturnActivity);
  }

  public final LookReturnActivity injectActivity(LookReturnActivity instance) {
    // The presenter is the only activity member this component sets, and it is set through
    // BaseActivity's injector.
    BaseActivity_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  /**
   * Both setters reject null at once, and build rejects a setter that was never called, so a
   * component is never made without both inputs.
   */
  public static final class Builder {
    public LookReturnModule lookReturnModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setModule(LookReturnModule module) {
      this.lookReturnModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * If setModule or setComponent was skipped, the build requirement check throws and names the
     * missing class.
     */
    public LookReturnComponent build() {
      Preconditions.checkBuilderRequirement(lookReturnModule, LookReturnModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLookReturnComponent(lookReturnModule, appComponent);
    }
  }

  /**
   * Turns AppComponent's Application accessor into a Provider. get asks the parent again each time
   * and throws NullPointerException if it returns null.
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
   * Turns AppComponent's serviceManager accessor into a Provider in the same way. Every repository
   * get goes through here, so a null from the parent fails at that point.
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
