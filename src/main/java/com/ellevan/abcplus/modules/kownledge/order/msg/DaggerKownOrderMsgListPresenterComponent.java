/*
 * Wires up the objects that give KownOrderMsgListFragment its KownOrderMsgListPresenter. Builder
 * collects a KownOrderMsgListPresenterModule and an AppComponent, and build checks both and runs
 * initialize once through the private constructor. The view comes from the module, and Application
 * and ServiceManager come from the AppComponent through the nested adapters. Two repositories are
 * built on ServiceManager and a DynamicDetailBeanGreenDaoImpl on Application, and all five feed
 * the presenter factory. inject then places a presenter from presenterProvider into the fragment.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerKownOrderMsgListPresenterComponent implements KownOrderMsgListPresenterComponent {
  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public Provider<KownledgeRepository> kownledgeRepositoryProvider;

  /**
   * Unlike the two repositories, this provider is built on the Application provider rather than on
   * ServiceManager.
   */
  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public Provider<KownOrderMsgListContract.View> viewProvider;

  public Provider<KownOrderMsgListPresenter> presenterProvider;

  private DaggerKownOrderMsgListPresenterComponent(
      KownOrderMsgListPresenterModule kownOrderMsgListPresenterModuleParam,
      AppComponent appComponentParam) {
    // The constructor is reachable only from Builder.build, so both arguments have already been
    // checked when initialize runs.
    initialize(kownOrderMsgListPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(
      final KownOrderMsgListPresenterModule kownOrderMsgListPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.viewProvider = KownOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory.create(kownOrderMsgListPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    // This must be assigned before the repository factories below, because their create calls
    // capture the provider reference as it stands at that moment.
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.dynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.kownledgeRepositoryProvider = KownledgeRepository_Factory.create(serviceManagerProvider);
    // This depends on applicationProvider, so it has to come after that field is assigned.
    this.dynamicDetailBeanGreenDaoProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    // This assignment is last because the presenter factory takes all five providers set above;
    // the factory is passed through DoubleCheck.provider before it is stored.
    this.presenterProvider = DoubleCheck.provider(KownOrderMsgListPresenter_Factory.create(viewProvider, applicationProvider, dynamicRepositoryProvider, kownledgeRepositoryProvider, dynamicDetailBeanGreenDaoProvider));
  }

  @Override
  public void inject(KownOrderMsgListFragment fragment) {
    injectKownOrderMsgListFragment(fragment);
  }

  public final KownOrderMsgListFragment injectKownOrderMsgListFragment(KownOrderMsgListFragment instance) {
    // Uses the fragment's members injector, so the presenter ends up in the field written by
    // KownOrderMsgListFragment_MembersInjector.injectPresenter; the same instance is returned.
    KownOrderMsgListFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public KownOrderMsgListPresenterModule kownOrderMsgListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * Each setter stores its argument and returns the builder; calling one again replaces the
     * earlier value.
     */
    public Builder kownOrderMsgListPresenterModule(
        KownOrderMsgListPresenterModule kownOrderMsgListPresenterModule) {
      this.kownOrderMsgListPresenterModule = Preconditions.checkNotNull(kownOrderMsgListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public KownOrderMsgListPresenterComponent build() {
      // build stops here if either setter was never called, so initialize never receives a missing
      // module or AppComponent.
      Preconditions.checkBuilderRequirement(kownOrderMsgListPresenterModule, KownOrderMsgListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerKownOrderMsgListPresenterComponent(kownOrderMsgListPresenterModule, appComponent);
    }
  }

  /**
   * Adapts AppComponent.Application() to the Provider interface and asks the AppComponent again on
   * every get.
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
   * Adapts AppComponent.serviceManager() in the same way; both repository factories read from this
   * one adapter.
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
