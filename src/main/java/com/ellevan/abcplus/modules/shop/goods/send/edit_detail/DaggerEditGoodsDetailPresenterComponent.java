/*
 * Wires the goods-detail editing screen: given an EditGoodsDetailPresenterModule and an
 * AppComponent, it builds a graph of providers that produces one EditGoodsDetailPresenter and
 * places it into an EditGoodsDetailActivity. The Builder collects both inputs, and the constructor
 * hands them to initialize, which links the providers from the leaves upward. Application and
 * ServiceManager come from the AppComponent through two small adapter classes. The three
 * repositories are built from the ServiceManager, and the presenter is built from the module's
 * view plus those values. inject is the only entry point callers use after build.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The provider fields are public and are filled only by initialize, so they stay null until the
 * constructor has run.
 */
@DaggerGenerated
public final class DaggerEditGoodsDetailPresenterComponent implements EditGoodsDetailPresenterComponent {
  /**
   * The activity's presenter is always taken from this provider, which is the presenter factory
   * after it has passed through DoubleCheck.provider.
   */
  public Provider<EditGoodsDetailPresenter> presenterProvider;

  public Provider<Application> applicationProvider;

  public Provider<EditGoodsDetailContract.View> provideContractViewProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  /**
   * Private so that instances come only from Builder.build, which has already rejected a missing
   * module or AppComponent.
   */
  private DaggerEditGoodsDetailPresenterComponent(
      EditGoodsDetailPresenterModule editGoodsDetailPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(editGoodsDetailPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of the assignments matters: each factory gets the provider objects at the moment
   * create is called, so a provider must be assigned before any line that uses it. If it were not,
   * the factory would keep a null.
   */
  public final void initialize(final EditGoodsDetailPresenterModule editGoodsDetailPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.provideContractViewProvider = EditGoodsDetailPresenterModule_ProvideContractView$app_releaseFactory.create(editGoodsDetailPresenterModuleParam);

    // These adapters store only the AppComponent, and Application and ServiceManager are fetched
    // later, inside get.
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // All three repository factories share the one serviceManagerProvider, so every repository
    // gets its ServiceManager from the same AppComponent.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);

    // This line comes last because it needs the view, application and all three repository
    // providers to be in place already.
    this.presenterProvider = DoubleCheck.provider(EditGoodsDetailPresenter_Factory.create(provideContractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider));
  }

  @Override
  public void inject(EditGoodsDetailActivity activity) {
    injectActivity(activity);
  }

  /**
   * Sets the activity's presenter through BaseActivity_MembersInjector and returns the same
   * activity, so the call can be chained.
   */
  public final EditGoodsDetailActivity injectActivity(EditGoodsDetailActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Calls appComponent.Application() on every get, not once when it is constructed, and passes the
   * result through Preconditions.checkNotNullFromComponent.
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
   * Both setters must be called before build. Calling a setter again replaces the earlier value.
   */
  public static final class Builder {
    public EditGoodsDetailPresenterModule editGoodsDetailPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * The module is checked first. If both inputs are missing, the message names
     * EditGoodsDetailPresenterModule, such as "...EditGoodsDetailPresenterModule must be set", and
     * the AppComponent check is never reached.
     */
    public EditGoodsDetailPresenterComponent build() {
      if (editGoodsDetailPresenterModule == null) {
        throw new IllegalStateException(EditGoodsDetailPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditGoodsDetailPresenterComponent(editGoodsDetailPresenterModule, appComponent);
    }

    /**
     * Stores the module after passing it through Preconditions.checkNotNull and returns this builder for
     * chaining.
     */
    public Builder editGoodsDetailPresenterModule(
        EditGoodsDetailPresenterModule editGoodsDetailPresenterModule) {
      this.editGoodsDetailPresenterModule = Preconditions.checkNotNull(editGoodsDetailPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
