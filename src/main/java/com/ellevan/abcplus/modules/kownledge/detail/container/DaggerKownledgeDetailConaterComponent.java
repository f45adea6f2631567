/*
 * Supplies a KownledgeDetailActivity with its container presenter through a chain of providers set
 * up once when the component is built. Adapter providers read the Application and service manager
 * from the parent AppComponent on each get(). Repository and DAO factories are layered on those
 * adapters, and the presenter factory combines them with the module's view. The presenter provider
 * is wrapped by DoubleCheck.provider and is the only thing the activity receives.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerKownledgeDetailConaterComponent implements KownledgeDetailConaterComponent {
  /**
   * Adapter over appComponent.Application(); it feeds both the DAO factory and the presenter
   * factory.
   */
  public Provider<Application> applicationProvider;

  /**
   * Shared by both repository factories, so they read the same parent service manager.
   */
  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoImplProvider;

  /**
   * Provides the contract view from the presenter module; it must exist before the presenter
   * factory is created.
   */
  public Provider<KownledgeDetailContanerContract.View> provideContractView$app_releaseProvider;

  /**
   * The top of the chain; injectKownledgeDetailActivity reads only this provider.
   */
  public Provider<KownledgeDetailContanerPresenter> kownledgeDetailContanerPresenterProvider;

  /**
   * Builds the whole provider graph in initialize, so no dependency is resolved until a provider's
   * get() runs.
   */
  private DaggerKownledgeDetailConaterComponent(
      KownledgeDetailContaerPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {

    initialize(presenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters: each factory stores the provider objects passed to it, so
   * serviceManagerProvider and applicationProvider must be assigned before the repository and DAO
   * factories, and all five must be assigned before the presenter factory, or it would keep a null
   * reference.
   */
  public final void initialize(final KownledgeDetailContaerPresenterModule presenterModuleParam,
      final AppComponent appComponentParam) {
    this.provideContractView$app_releaseProvider = KownledgeDetailContaerPresenterModule_ProvideContractView$app_releaseFactory.create(presenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.kownledgeRepositoryProvider = KownledgeRepository_Factory.create(serviceManagerProvider);
    this.dynamicDetailBeanGreenDaoImplProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    // The presenter factory takes the view first, then the application, base repository, knowledge
    // repository and DAO, which is the same order its constructor expects.
    this.kownledgeDetailContanerPresenterProvider = DoubleCheck.provider(KownledgeDetailContanerPresenter_Factory.create(provideContractView$app_releaseProvider, applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider, dynamicDetailBeanGreenDaoImplProvider));
  }

  @Override
  public void inject(KownledgeDetailActivity kownledgeDetailActivity) {
    injectKownledgeDetailActivity(kownledgeDetailActivity);
  }

  /**
   * The presenter comes from the provider built in initialize, not from a new construction step as
   * in the create component.
   */
  public final KownledgeDetailActivity injectKownledgeDetailActivity(
      KownledgeDetailActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, kownledgeDetailContanerPresenterProvider.get());
    return instance;
  }

  /**
   * Same builder contract as the create component: both values are required.
   */
  public static final class Builder {
    public KownledgeDetailContaerPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(KownledgeDetailContaerPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Rejects a builder missing either value before any provider graph is built.
     */
    public KownledgeDetailConaterComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, KownledgeDetailContaerPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerKownledgeDetailConaterComponent(presenterModule, appComponent);
    }
  }

  /**
   * Defers the parent lookup: appComponent.Application() runs on every get(), not when the adapter
   * is created.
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
   * Like the Application adapter, it calls appComponent.serviceManager() on every get().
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
