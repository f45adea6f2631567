/*
 * Wires the detail activity through a graph of providers built once in initialize. The view comes
 * from the module, and the Application and ServiceManager are adapted from the AppComponent. Two
 * repositories are built on the ServiceManager, and a presenter is built from all of these. Unlike
 * the address component, this one keeps its providers as fields and caches the presenter provider,
 * so repeated injections through one component instance share a single presenter.
 */
package com.ellevan.abcplus.modules.activities.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerActivitiesDetailComponent implements ActivitiesDetailComponent {
  public Provider<ActivitiesDetailContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public Provider<ActivitiesDetailPresenter> presenterProvider;

  private DaggerActivitiesDetailComponent(ActivitiesDetailPresenterModule moduleParam,
      AppComponent appComponentParam) {

    // initialize assigns providers in dependency order, with each later factory capturing earlier
    // fields. Reordering the assignments would hand null providers to the factories.
    initialize(moduleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final ActivitiesDetailPresenterModule moduleParam,
      final AppComponent appComponentParam) {
    this.viewProvider = ActivitiesDetailPresenterModule_ProvideContractViewFactory.create(moduleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repositories are built on the same ServiceManager provider, so each reads the service
    // manager from the AppComponent when it is created.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.activitiesRepositoryProvider = ActivitiesRepository_Factory.create(serviceManagerProvider);
    // The presenter factory is wrapped in DoubleCheck.provider here, and injectActivity only ever reads
    // this one field.
    this.presenterProvider = DoubleCheck.provider(ActivitiesDetailPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, activitiesRepositoryProvider));
  }

  @Override
  public void inject(ActivitiesDetailActivity mActivity) {
    injectActivity(mActivity);
  }

  public final ActivitiesDetailActivity injectActivity(ActivitiesDetailActivity instance) {
    // Because presenterProvider caches its first result, a second inject call on the same
    // component gives the activity the same presenter the first call created.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public ActivitiesDetailPresenterModule module;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder module(ActivitiesDetailPresenterModule moduleParam) {
      this.module = Preconditions.checkNotNull(moduleParam);
      return this;
    }

    public Builder appComponent(AppComponent appComponentParam) {
      this.appComponent = Preconditions.checkNotNull(appComponentParam);
      return this;
    }

    /**
     * build rejects a missing module or AppComponent through checkBuilderRequirement, and the
     * setters reject null. Because the constructor is private and called only here, initialize
     * always receives both.
     */
    public ActivitiesDetailComponent build() {
      Preconditions.checkBuilderRequirement(module, ActivitiesDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerActivitiesDetailComponent(module, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's Application accessor to a Provider, so the value is fetched on every
   * get rather than captured at construction; a null return throws.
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
   * Does the same for the ServiceManager, reading it from the AppComponent each time a repository
   * factory asks for it, and throwing on null.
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
