/*
 * Wires a KownledgeListFragment to a KownledgeListPresenter. The Builder collects a presenter
 * module and an AppComponent, and initialize turns them into a chain of providers. The view comes
 * from the module, and the Application and ServiceManager are fetched from AppComponent. The two
 * repositories and the search-history DAO are built from those. The presenter provider is wrapped
 * in DoubleCheck, so one presenter is created per component and handed to every fragment passed to
 * inject.
 */
package com.ellevan.abcplus.modules.kownledge.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl_Factory;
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
public final class DaggerKownledgeListPresenterComponent implements KownledgeListPresenterComponent {
  /**
   * Supplies the view taken from the presenter module; it is the only value passed to the
   * presenter's constructor.
   */
  public Provider<KownledgeListContract.View> view;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<KownledgeRepository> kownledgeRepository;

  /**
   * Built from the Application provider, while both repositories are built from the ServiceManager
   * provider.
   */
  public Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao;

  public Provider<KownledgeListPresenter> presenter;

  private DaggerKownledgeListPresenterComponent(
      KownledgeListPresenterModule presenterModuleParam, AppComponent appComponentParam) {

    initialize(presenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(
      final KownledgeListPresenterModule presenterModuleParam,
      final AppComponent appComponentParam) {

    // Each provider must exist before any provider that reads it. So view, application and
    // serviceManager are set first, the repositories and DAO next, and presenter last.
    this.view = KownledgeListPresenterModule_ProvideContractView$app_releaseFactory.create(presenterModuleParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);
    this.kownledgeRepository = KownledgeRepository_Factory.create(serviceManager);
    this.searchHistoryBeanGreenDao = SearchHistoryBeanGreenDaoImpl_Factory.create(application);
    // DoubleCheck memoizes the factory. The first get() builds the presenter, and every later
    // get(), including repeated inject calls, returns that same object.
    this.presenter =
        DoubleCheck.provider(
            KownledgeListPresenter_Factory.create(
                view,
                application,
                baseDynamicRepository,
                kownledgeRepository,
                searchHistoryBeanGreenDao));
  }

  @Override
  public void inject(KownledgeListFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * The presenter and its dependencies are created on the first call to presenter.get() here, not
   * when build() runs.
   */
  public final KownledgeListFragment injectFragment(KownledgeListFragment instance) {
    KownledgeListFragment_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  public static final class Builder {
    public KownledgeListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {}

    public Builder presenterModule(KownledgeListPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if a setter was never called. For
     * example, build() without appComponent(...) fails before initialize runs, so no component
     * ever exists half-wired.
     */
    public KownledgeListPresenterComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, KownledgeListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerKownledgeListPresenterComponent(presenterModule, appComponent);
    }
  }

  /**
   * Adapts AppComponent to a Provider that holds no value of its own; every get() asks the
   * component again.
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
}
