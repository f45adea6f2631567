/*
 * Wires the activities list screen: the builder collects an ActivitiesPresenterModule and an
 * AppComponent, and the constructor turns them into a chain of providers. The view comes from the
 * module, the Application and ServiceManager come from the AppComponent, both repositories are
 * built on the shared ServiceManager provider, and all four feed the presenter factory. inject
 * then writes the presenter into an ActivitiesListFragment. Providers must be created in the order
 * used by initialize, since each one captures providers created before it.
 */
package com.ellevan.abcplus.modules.activities.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerActivitiesListComponent implements ActivitiesListComponent {
  public Provider<ActivitiesListContract.View> listViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public Provider<ActivitiesListPresenter> activitiesListPresenterProvider;

  private DaggerActivitiesListComponent(ActivitiesPresenterModule activitiesPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(activitiesPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final ActivitiesPresenterModule activitiesPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.listViewProvider = ActivitiesPresenterModule_ProvideListViewFactory.create(activitiesPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // The repositories are set up after serviceManagerProvider because their factories capture
    // that field's current value; reordering would pass null.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.activitiesRepositoryProvider = ActivitiesRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck caches the first presenter, so every fragment injected through this component
    // instance gets the same presenter, and its repositories are fetched only once.
    this.activitiesListPresenterProvider = DoubleCheck.provider(ActivitiesListPresenter_Factory.create(listViewProvider, applicationProvider, baseDynamicRepositoryProvider, activitiesRepositoryProvider));
  }

  @Override
  public void inject(ActivitiesListFragment activitiesListFragment) {
    injectActivitiesListFragment(activitiesListFragment);
  }

  public final ActivitiesListFragment injectActivitiesListFragment(
      ActivitiesListFragment instance) {
    // Calls the member injector's static method directly instead of building a MembersInjector
    // object.
    ActivitiesListFragment_MembersInjector.injectActivitiesListPresenter(instance, activitiesListPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public ActivitiesPresenterModule activitiesPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder activitiesPresenterModule(ActivitiesPresenterModule activitiesPresenterModule) {
      this.activitiesPresenterModule = Preconditions.checkNotNull(activitiesPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ActivitiesListComponent build() {
      // build fails with an IllegalStateException naming the missing class if either part was
      // never set; the setters already reject null.
      Preconditions.checkBuilderRequirement(activitiesPresenterModule, ActivitiesPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerActivitiesListComponent(activitiesPresenterModule, appComponent);
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // Reads the Application from the AppComponent on each call and throws a NullPointerException
      // if it returns null.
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
      // Uses the same per-call lookup and null check as above, here for the ServiceManager that
      // both repositories share.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
