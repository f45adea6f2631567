/*
 * Connects a GoodsBrandListFragment to a GoodsBrandListPresenter, using a
 * GoodsBrandListPresenterModule and an AppComponent as inputs. Builder gathers and checks both
 * inputs. initialize then links the providers: the module supplies the contract view, the
 * AppComponent supplies the Application and the ServiceManager, and the ServiceManager feeds both
 * repositories. Unlike the send-goods graph, there is no category DAO here. The presenter reaches
 * the fragment through GoodsBrandListFragment_MembersInjector, not through a base-class injector.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list;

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

@DaggerGenerated
public final class DaggerGoodsBrandListPresenterComponent implements GoodsBrandListPresenterComponent {
  public Provider<GoodsBrandListContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<GoodsBrandListPresenter> goodsBrandListPresenterProvider;

  /**
   * The constructor is private, so the only way in is builder().build(), which has already
   * rejected a missing module or AppComponent.
   */
  private DaggerGoodsBrandListPresenterComponent(
      GoodsBrandListPresenterModule goodsBrandListPresenterModuleParam,
      AppComponent appComponentParam) {
    initialize(goodsBrandListPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is assigned before it is passed on: the view, Application and ServiceManager
   * come first, then the repositories, and finally the presenter factory that takes them. The
   * adapters only store appComponent, so nothing is read from it at this point.
   */
  public final void initialize(final GoodsBrandListPresenterModule goodsBrandListPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.contractViewProvider = GoodsBrandListPresenterModule_ProvideContractView$app_releaseFactory.create(goodsBrandListPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repository factories share serviceManagerProvider, which asks appComponent for the
    // ServiceManager on every get.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // The presenter factory receives four providers and builds a new presenter on each of its get
    // calls. inject reaches it only through the DoubleCheck.provider wrapper kept in this field.
    this.goodsBrandListPresenterProvider = DoubleCheck.provider(GoodsBrandListPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(GoodsBrandListFragment goodsBrandListFragment) {
    injectGoodsBrandListFragment(goodsBrandListFragment);
  }

  /**
   * Writes the presenter into the fragment's mGoodsBrandListPresenter field and returns the same
   * fragment. No other fragment field is set here.
   */
  public final GoodsBrandListFragment injectGoodsBrandListFragment(GoodsBrandListFragment instance) {
    GoodsBrandListFragment_MembersInjector.injectGoodsBrandListPresenter(instance, goodsBrandListPresenterProvider.get());
    return instance;
  }

  /**
   * Adapts AppComponent.Application() to a Provider. Every get goes back to appComponent and
   * passes the result through Preconditions.checkNotNullFromComponent.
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
   * Does the same for appComponent.serviceManager(), which is the input to both repository
   * factories above.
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

  /**
   * Stores the two inputs. Each setter passes its argument through Preconditions.checkNotNull, and repeated
   * calls keep the last value.
   */
  public static final class Builder {
    public GoodsBrandListPresenterModule goodsBrandListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder goodsBrandListPresenterModule(GoodsBrandListPresenterModule goodsBrandListPresenterModule) {
      this.goodsBrandListPresenterModule = Preconditions.checkNotNull(goodsBrandListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement fails with the missing input's class if either setter was skipped,
     * so initialize always receives both inputs.
     */
    public GoodsBrandListPresenterComponent build() {
      Preconditions.checkBuilderRequirement(goodsBrandListPresenterModule, GoodsBrandListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGoodsBrandListPresenterComponent(goodsBrandListPresenterModule, appComponent);
    }
  }
}
