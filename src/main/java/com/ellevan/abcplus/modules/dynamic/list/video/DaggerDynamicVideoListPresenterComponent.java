/*
 * Builds the object graph for the video dynamic list screen. The Builder collects a
 * DynamicVideoListPresenterModule and an AppComponent, initialize turns them into providers for
 * the contract view, ServiceManager, Application, BaseDynamicRepository and presenter, and inject
 * hands the presenter to a DynamicVideoListActivity. The two nested adapters call the AppComponent
 * each time get() is invoked rather than keeping its result. Only initialize fills the fields, and
 * the private constructor runs it, so every instance is fully wired before inject can be called.
 */
package com.ellevan.abcplus.modules.dynamic.list.video;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerDynamicVideoListPresenterComponent implements DynamicVideoListPresenterComponent {
  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<Application> applicationProvider;

  public Provider<BaseDynamicRepository> repositoryProvider;

  public Provider<DynamicVideoListContract.View> viewProvider;

  public Provider<DynamicVideoListPresenter> presenterProvider;

  private DaggerDynamicVideoListPresenterComponent(DynamicVideoListPresenterModule presenterModuleParam, AppComponent appComponentParam) {

      initialize(presenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  // The order is required: repositoryProvider reads serviceManagerProvider, and the presenter
  // factory reads the view, Application and repository providers, so moving an assignment below
  // its reader would pass null into that factory.
  public final void initialize(final DynamicVideoListPresenterModule presenterModuleParam, final AppComponent appComponentParam) {
      this.viewProvider = DynamicVideoListPresenterModule_ProvideContractView$app_releaseFactory.create(presenterModuleParam);
      this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
      this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
      this.repositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
      this.presenterProvider = DoubleCheck.provider(DynamicVideoListPresenter_Factory.create(viewProvider, applicationProvider, repositoryProvider));
  }

  @Override
  public void inject(DynamicVideoListActivity dynamicVideoListActivity) {
    injectActivity(dynamicVideoListActivity);
  }

  // Gets the presenter from the provider wrapped by DoubleCheck.provider, passes it to
  // BaseActivity_MembersInjector.injectPresenter and returns the same activity it was given.
  public final DynamicVideoListActivity injectActivity(DynamicVideoListActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public DynamicVideoListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(DynamicVideoListPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DynamicVideoListPresenterComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming the missing class, so calling
      // build() without both setters fails here rather than later inside a provider.
      Preconditions.checkBuilderRequirement(presenterModule, DynamicVideoListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerDynamicVideoListPresenterComponent(presenterModule, appComponent);
    }
  }

  // Turns the AppComponent's serviceManager() into a Provider that BaseDynamicRepository_Factory
  // can take; each result passes through Preconditions.checkNotNullFromComponent before it is returned.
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
}
