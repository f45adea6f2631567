/*
 * Builds the dependency graph for InfoDetailActivity from an InfoDetailPresenterModule and an
 * AppComponent, both of which must be handed to the Builder before build(). initialize() turns the
 * module into a provider of the detail view and adapts the AppComponent's Application and
 * ServiceManager into providers. Both repositories share that ServiceManager provider. Their
 * outputs feed a single DoubleCheck-wrapped presenter provider, which inject() uses to set the
 * activity's presenter.
 */
package com.ellevan.abcplus.modules.infomation.detail;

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
public final class DaggerInfoDetailComponent implements InfoDetailComponent {
  public Provider<InfoDetailContract.View> provideContractViewProvider;

  public Provider<Application> ApplicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<InfoRepository> infoRepositoryProvider;

  public Provider<InfoDetailPresenter> infoDetailPresenterProvider;

  private DaggerInfoDetailComponent(InfoDetailPresenterModule infoDetailPresenterModuleParam, AppComponent appComponentParam) {

    initialize(infoDetailPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final InfoDetailPresenterModule infoDetailPresenterModuleParam, final AppComponent appComponentParam) {
    // The order follows the dependencies: the ServiceManager provider must exist before both
    // repository factories are built on it, and every input must exist before the presenter
    // factory.
    this.provideContractViewProvider = InfoDetailPresenterModule_ProvideContractViewFactory.create(infoDetailPresenterModuleParam);
    this.ApplicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.infoRepositoryProvider = InfoRepository_Factory.create(serviceManagerProvider);
    // Wrapping in DoubleCheck means the component builds at most one InfoDetailPresenter, so every
    // inject on this component receives that same object.
    this.infoDetailPresenterProvider = DoubleCheck.provider(InfoDetailPresenter_Factory.create(provideContractViewProvider, ApplicationProvider, baseDynamicRepositoryProvider, infoRepositoryProvider));
  }

  @Override
  public void inject(InfoDetailActivity infoDetailActivity) {
    injectInfoDetailActivity(infoDetailActivity);
  }

  public final InfoDetailActivity injectInfoDetailActivity(InfoDetailActivity instance) {
    // The presenter and everything it needs are first built on this get(), not when the component
    // is constructed.
    BaseActivity_MembersInjector.injectPresenter(instance, infoDetailPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public InfoDetailPresenterModule infoDetailPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setComponent(AppComponent builderComponent) {
      this.appComponent = Preconditions.checkNotNull(builderComponent);
      return this;
    }

    public InfoDetailComponent build() {
      // An unset module or AppComponent makes build() throw instead of creating a half-filled
      // component.
      Preconditions.checkBuilderRequirement(infoDetailPresenterModule, InfoDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerInfoDetailComponent(infoDetailPresenterModule, appComponent);
    }

    public Builder setModule(InfoDetailPresenterModule builderModule) {
      this.infoDetailPresenterModule = Preconditions.checkNotNull(builderModule);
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
      // A null Application from the AppComponent throws here, so the presenter never receives null
      // for it.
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
