/*
 * Wires up the scan screen's presenter from two inputs: a module that holds the screen's view, and
 * an app-wide component that supplies the Application and ServiceManager. The Builder checks that
 * both inputs were given and passes them to initialize. initialize chains providers so the
 * repository is built from the service manager, and the presenter from the view, application and
 * repository. Injecting an activity asks the presenter provider for its instance and stores it on
 * the activity through the base activity's injector.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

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
public final class DaggerScanCodeComponent implements ScanCodeComponent {
  public Provider<ScanCodeContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> repositoryProvider;

  public Provider<ScanCodePresenter> presenterProvider;

  private DaggerScanCodeComponent(ScanCodePresenterModule scanCodePresenterModuleParam,
      AppComponent appComponentParam) {
    initialize(scanCodePresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final ScanCodePresenterModule scanCodePresenterModuleParam,
      final AppComponent appComponentParam) {
    // This provider calls into the module on every get, so the presenter gets whatever view the
    // module holds when the presenter is first built.
    this.viewProvider = ScanCodePresenterModule_ProvideScanCodeContractViewFactory.create(scanCodePresenterModuleParam);
    // These adapters only hold the app component, so its methods are not called until a value is
    // first requested.
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.repositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck keeps the first presenter it creates, so repeated injections through one
    // component share one presenter, while each newly built component gets its own.
    this.presenterProvider = DoubleCheck.provider(ScanCodePresenter_Factory.create(viewProvider, applicationProvider, repositoryProvider));
  }

  @Override
  public void inject(ScanCodeActivity activity) {
    injectActivity(activity);
  }

  public final ScanCodeActivity injectActivity(ScanCodeActivity instance) {
    // The presenter is created here on the first call, which is also when the view, application
    // and service manager are first pulled.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());

    return instance;
  }

  public static final class Builder {
    public ScanCodePresenterModule scanCodePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public ScanCodeComponent build() {
      // Each check throws IllegalStateException if its setter was never called, so both setModule
      // and setComponent must run before build.
      Preconditions.checkBuilderRequirement(scanCodePresenterModule, ScanCodePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerScanCodeComponent(scanCodePresenterModule, appComponent);
    }

    public Builder setModule(ScanCodePresenterModule module) {
      // A null argument fails here with a NullPointerException, so a missing module shows up at
      // the setter rather than at build.
      this.scanCodePresenterModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setComponent(AppComponent component) {
      this.appComponent = Preconditions.checkNotNull(component);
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
      // Throws a NullPointerException if the app component returns null, so the failure happens
      // when the presenter is built rather than later.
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
      // Has the same null check as the Application adapter; the service manager is requested only
      // when the repository is created.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
