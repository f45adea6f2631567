/*
 * Connects a SendGoodsActivity to a SendGoodsPresenter, using a SendGoodsPresenterModule and an
 * AppComponent as the two inputs. Builder collects both inputs and build checks them. The
 * constructor's initialize call then chains providers: the module supplies the contract view, the
 * AppComponent supplies the Application and the ServiceManager, the ServiceManager feeds both
 * repositories, and the Application feeds the category DAO. The presenter provider is wrapped by
 * DoubleCheck.provider and kept in a field, and inject passes that provider's result to the activity
 * through BaseActivity_MembersInjector.
 */
package com.ellevan.abcplus.modules.shop.goods.send;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl_Factory;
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
public final class DaggerSendGoodsPresenterComponent implements SendGoodsPresenterComponent {
  public Provider<SendGoodsContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDaoImplProvider;

  public Provider<SendGoodsPresenter> sendGoodsPresenterProvider;

  /**
   * The constructor is private, so a component can only be made by builder().build(), which has
   * already checked that both arguments were set.
   */
  private DaggerSendGoodsPresenterComponent(SendGoodsPresenterModule sendGoodsPresenterModuleParam,
      AppComponent appComponentParam) {
    initialize(sendGoodsPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is assigned before any provider that takes it as input, so the presenter factory
   * on the last line receives filled fields. The two AppComponent adapters below only store the
   * component, so appComponent is not queried until a get call.
   */
  public final void initialize(final SendGoodsPresenterModule sendGoodsPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.contractViewProvider = SendGoodsPresenterModule_ProvideContractView$app_releaseFactory.create(sendGoodsPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repositories draw from the same serviceManagerProvider, which calls
    // appComponent.serviceManager() again on every get.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.goodsCategoriesBeanGreenDaoImplProvider = GoodsCategoriesBeanGreenDaoImpl_Factory.create(applicationProvider);
    // Every inject call reads this field. The factory underneath builds a new presenter on each of
    // its own get calls and is reached only through the DoubleCheck.provider wrapper.
    this.sendGoodsPresenterProvider = DoubleCheck.provider(SendGoodsPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, goodsCategoriesBeanGreenDaoImplProvider));
  }

  @Override
  public void inject(SendGoodsActivity sendGoodsActivity) {
    injectSendGoodsActivity(sendGoodsActivity);
  }

  /**
   * Sets the activity's presenter through BaseActivity_MembersInjector and returns the same
   * activity object. This is the only field this component writes on the activity.
   */
  public final SendGoodsActivity injectSendGoodsActivity(SendGoodsActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, sendGoodsPresenterProvider.get());
    return instance;
  }

  /**
   * Adapts AppComponent.Application() to a Provider so the factories can take it. Each get calls
   * back into appComponent and passes the result through Preconditions.checkNotNullFromComponent.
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
   * Does the same for appComponent.serviceManager(). The ServiceManager reaches both repository
   * factories through this adapter.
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
   * Collects the two required inputs. Each setter passes its argument through Preconditions.checkNotNull
   * before storing it, and if a setter is called twice, the last call wins.
   */
  public static final class Builder {
    public SendGoodsPresenterModule sendGoodsPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder sendGoodsPresenterModule(SendGoodsPresenterModule sendGoodsPresenterModule) {
      this.sendGoodsPresenterModule = Preconditions.checkNotNull(sendGoodsPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * If either setter was never called, checkBuilderRequirement fails with the class of the
     * missing input, before any component or provider exists.
     */
    public SendGoodsPresenterComponent build() {
      Preconditions.checkBuilderRequirement(sendGoodsPresenterModule, SendGoodsPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerSendGoodsPresenterComponent(sendGoodsPresenterModule, appComponent);
    }
  }
}
