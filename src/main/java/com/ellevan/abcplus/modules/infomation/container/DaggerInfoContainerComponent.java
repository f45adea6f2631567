/*
 * Builds the dependency graph for InfoActivity: a Builder collects an InfoContainerPresenterModule
 * and an AppComponent, build() checks that both are present, and initialize() wires a chain of
 * providers from them. The view comes from the module, while the Application and ServiceManager
 * are pulled from the AppComponent through two small adapter providers. Both repositories are
 * built on that one ServiceManager provider. The presenter provider is wrapped in DoubleCheck, so
 * one component instance hands out a single presenter, which inject() places into the activity
 * through the base activity's presenter injector.
 */
package com.ellevan.abcplus.modules.infomation.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.InfoRepository;
import com.ellevan.abcplus.data.source.repository.InfoRepository_Factory;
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
public final class DaggerInfoContainerComponent implements InfoContainerComponent {
  public Provider<InfoMainContract.InfoContainerView> provideInfoContainerViewProvider;

  public Provider<Application> ApplicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<InfoRepository> infoRepositoryProvider;

  public Provider<InfoContainerPresenter> infoContainerPresenterProvider;

  private DaggerInfoContainerComponent(InfoContainerPresenterModule infoContainerPresenterModuleParam, AppComponent appComponentParam) {

    initialize(infoContainerPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final InfoContainerPresenterModule infoContainerPresenterModuleParam, final AppComponent appComponentParam) {
    // Each provider is created before any provider that takes it as an argument, so
    // serviceManagerProvider must exist before the two repository factories, and all four inputs
    // must exist before the presenter factory.
    this.provideInfoContainerViewProvider = InfoContainerPresenterModule_ProvideInfoContainerViewFactory.create(infoContainerPresenterModuleParam);
    this.ApplicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.infoRepositoryProvider = InfoRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck keeps the first presenter built, so repeated inject calls on the same component
    // get the same presenter; the repository providers are not wrapped here, so each get on them
    // goes to their factories.
    this.infoContainerPresenterProvider = DoubleCheck.provider(InfoContainerPresenter_Factory.create(provideInfoContainerViewProvider, ApplicationProvider, baseDynamicRepositoryProvider, infoRepositoryProvider));
  }

  @Override
  public void inject(InfoActivity infoActivity) {
    injectInfoActivity(infoActivity);
  }

  public final InfoActivity injectInfoActivity(InfoActivity instance) {
    // The first get() on the cached provider is when the view, the Application and the
    // repositories are first requested and the presenter is actually built.
    BaseActivity_MembersInjector.injectPresenter(instance, infoContainerPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public InfoContainerPresenterModule infoContainerPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setComponent(AppComponent builderComponent) {
      this.appComponent = Preconditions.checkNotNull(builderComponent);
      return this;
    }

    public InfoContainerComponent build() {
      // Throws if either setter was never called, instead of creating a component with a null
      // input.
      Preconditions.checkBuilderRequirement(infoContainerPresenterModule, InfoContainerPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerInfoContainerComponent(infoContainerPresenterModule, appComponent);
    }

    public Builder setModule(InfoContainerPresenterModule builderModule) {
      this.infoContainerPresenterModule = Preconditions.checkNotNull(builderModule);
      return this;
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // An AppComponent that returns null from Application() makes this throw here instead of
      // passing null on to the presenter.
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
