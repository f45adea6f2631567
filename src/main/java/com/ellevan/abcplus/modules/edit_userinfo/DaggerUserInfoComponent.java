/*
 * Wires the user-info screen's presenter and its dependencies. The Builder collects the presenter
 * module and the app-level AppComponent, and the private constructor passes both to initialize,
 * which turns them into a chain of providers. The Application and ServiceManager providers ask
 * AppComponent on every get. The three repositories are built from the ServiceManager provider,
 * and the tag DAO is built from the Application provider. inject then hands the activity a
 * presenter, and because that provider is memoized, every injection through one component instance
 * gets the same presenter.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl_Factory;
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

@DaggerGenerated
public final class DaggerUserInfoComponent implements UserInfoComponent {
  public Provider<UserInfoContract.View> userInfoView;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoImplProvider;

  public Provider<UserInfoPresenter> userInfoPresenterProvider;

  /**
   * Private, so the only way in is Builder.build(), which first checks that both dependencies were
   * supplied.
   */
  private DaggerUserInfoComponent(UserInfoPresenterModule userInfoPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(userInfoPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters: each provider must already be assigned before a later factory captures it.
   * serviceManagerProvider comes before the three repository factories and application comes
   * before the tag DAO factory. The presenter comes last because it takes all six.
   */
  public final void initialize(final UserInfoPresenterModule userInfoPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.userInfoView = UserInfoPresenterModule_ProvideUserInfoContractViewFactory.create(userInfoPresenterModuleParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.userTagBeanGreenDaoImplProvider = UserTagBeanGreenDaoImpl_Factory.create(application);
    // DoubleCheck memoizes: the first get() builds the presenter and later calls return that
    // instance. This matches the component's @FragmentScoped scope.
    this.userInfoPresenterProvider = DoubleCheck.provider(UserInfoPresenter_Factory.create(userInfoView, application, baseDynamicRepositoryProvider, upLoadRepositoryProvider, shopRepositoryProvider, userTagBeanGreenDaoImplProvider));
  }

  @Override
  public void inject(UserInfoActivity activity) {
    injectUserInfoActivity(activity);
  }

  /**
   * Sets the presenter on the activity through the base activity's members injector and returns
   * the same instance it was given.
   */
  public final UserInfoActivity injectUserInfoActivity(UserInfoActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, userInfoPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    /**
     * Stays null until its setter is called; build() rejects a null value here.
     */
    public UserInfoPresenterModule userInfoPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException on null, so a missing module can only come from
     * never calling this setter.
     */
    public Builder userInfoPresenterModule(UserInfoPresenterModule userInfoPresenterModule) {
      this.userInfoPresenterModule = Preconditions.checkNotNull(userInfoPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming the class if either setter was
     * never called.
     */
    public UserInfoComponent build() {
      Preconditions.checkBuilderRequirement(userInfoPresenterModule, UserInfoPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerUserInfoComponent(userInfoPresenterModule, appComponent);
    }
  }

  /**
   * Adapts AppComponent.Application() to a Provider so that factories can take it like any other
   * dependency.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // Fails with NullPointerException if the app component returns null, instead of passing null
      // into the DAO or presenter.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * Same adapter pattern as above, for ServiceManager, which feeds all three repository factories.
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
