/*
 * Wires the goods-list screen: a builder collects the module and the app-level component, the
 * constructor runs initialize to build a chain of providers, and inject hands a presenter from
 * that chain to a GoodsListFragment. Application and ServiceManager come from the AppComponent
 * through two small adapter providers. ServiceManager feeds both repository factories, Application
 * feeds both DAO factories, and all of these plus the module's view feed the presenter factory.
 * The providers are created once per component instance and shared by every later inject call.
 */
package com.ellevan.abcplus.modules.shop.goods.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl_Factory;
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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerGoodsListPresenterComponent implements GoodsListPresenterComponent {
  public Provider<GoodsListContract.View> contractView;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<ShopRepository> shopRepository;

  public Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao;

  public Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDao;

  public Provider<GoodsListPresenter> goodsListPresenter;

  // Private so that instances come only through Builder.build, which has already checked that both
  // arguments were supplied.
  private DaggerGoodsListPresenterComponent(GoodsListPresenterModule goodsListPresenterModuleParam, AppComponent appComponentParam) {

    initialize(goodsListPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }


  @SuppressWarnings("unchecked")
  public final void initialize(final GoodsListPresenterModule goodsListPresenterModuleParam, final AppComponent appComponentParam) {

    this.contractView = GoodsListPresenterModule_ProvideContractView$app_releaseFactory.create(goodsListPresenterModuleParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);
    this.shopRepository = ShopRepository_Factory.create(serviceManager);
    this.searchHistoryBeanGreenDao = SearchHistoryBeanGreenDaoImpl_Factory.create(application);
    this.goodsCategoriesBeanGreenDao = GoodsCategoriesBeanGreenDaoImpl_Factory.create(application);
    this.goodsListPresenter = DoubleCheck.provider(GoodsListPresenter_Factory.create(contractView, application, baseDynamicRepository, shopRepository, searchHistoryBeanGreenDao, goodsCategoriesBeanGreenDao));
  }

  @Override
  public void inject(GoodsListFragment goodsListFragment) {
    injectFragment(goodsListFragment);
  }

  // Pulls a presenter from the goodsListPresenter provider on every call and stores it in the
  // fragment. The returned fragment is the same object that was passed in, and inject discards it.
  public final GoodsListFragment injectFragment(GoodsListFragment instance) {
    GoodsListFragment_MembersInjector.injectGoodsListPresenter(instance, goodsListPresenter.get());
    return instance;
  }

  // Adapts the AppComponent's Application accessor to a Provider. It keeps no value of its own, so
  // each get asks the AppComponent again.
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

  // Same adapter shape for ServiceManager; initialize shares this one provider between both
  // repository factories.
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

  // Collects the two required inputs. The setters may be called in any order, and each returns the
  // builder for chaining.
  public static final class Builder {
    public GoodsListPresenterModule goodsListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder goodsListPresenterModule(GoodsListPresenterModule goodsListPresenterModule) {
      this.goodsListPresenterModule = Preconditions.checkNotNull(goodsListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Stops before construction if either the module or the AppComponent was never set, so
     * initialize always receives both.
     */
    public GoodsListPresenterComponent build() {
      Preconditions.checkBuilderRequirement(goodsListPresenterModule, GoodsListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerGoodsListPresenterComponent(goodsListPresenterModule, appComponent);
    }
  }
}
