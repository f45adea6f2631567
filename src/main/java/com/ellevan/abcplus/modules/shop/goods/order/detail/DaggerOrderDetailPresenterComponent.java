/*
 * Wires the order detail screen by building one OrderDetailPresenter from an
 * OrderDetailPresenterModule and an AppComponent and placing it in an OrderDetailActivity.
 * builder() collects both inputs, and build() checks them and runs initialize once, which links
 * providers without making any objects. The module supplies the contract view, the AppComponent
 * supplies Application and ServiceManager, the ServiceManager feeds both repository factories, and
 * the Application feeds the DynamicDetailBeanGreenDaoImpl factory. inject triggers the first real
 * construction through the presenter provider.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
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
public final class DaggerOrderDetailPresenterComponent implements OrderDetailPresenterComponent {
  public Provider<OrderDetailContract.View> view;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<ShopRepository> shopRepository;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDao;

  public Provider<OrderDetailPresenter> presenter;

  private DaggerOrderDetailPresenterComponent(OrderDetailPresenterModule orderDetailPresenterModuleParam,
      AppComponent appComponentParam) {
    initialize(orderDetailPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final OrderDetailPresenterModule orderDetailPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.view = OrderDetailPresenterModule_ProvideContractView$app_releaseFactory.create(orderDetailPresenterModuleParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);
    this.shopRepository = ShopRepository_Factory.create(serviceManager);
    // Depends on the application provider assigned above; moving this line earlier would hand the
    // DAO factory a null provider.
    this.dynamicDetailBeanGreenDao = DynamicDetailBeanGreenDaoImpl_Factory.create(application);
    // Built last because it needs all five providers; DoubleCheck makes the presenter a single
    // instance per component, so its repositories and DAO are fetched once, on the first inject.
    this.presenter = DoubleCheck.provider(OrderDetailPresenter_Factory.create(view, application, baseDynamicRepository, shopRepository, dynamicDetailBeanGreenDao));
  }

  @Override
  public void inject(OrderDetailActivity activity) {
    injectActivity(activity);
  }

  /**
   * Returns the same activity after setting its presenter; repeated calls on one component set the
   * same presenter each time.
   */
  public final OrderDetailActivity injectActivity(OrderDetailActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  public static final class Builder {
    public OrderDetailPresenterModule orderDetailPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder orderDetailPresenterModule(OrderDetailPresenterModule orderDetailPresenterModule) {
      this.orderDetailPresenterModule = Preconditions.checkNotNull(orderDetailPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public OrderDetailPresenterComponent build() {
      // Throws IllegalStateException naming the missing class if a setter was skipped, so
      // initialize never receives a null input.
      Preconditions.checkBuilderRequirement(orderDetailPresenterModule, OrderDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerOrderDetailPresenterComponent(orderDetailPresenterModule, appComponent);
    }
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

  /**
   * Calls the AppComponent's serviceManager() on every get; this adapter keeps no copy of its own.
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
