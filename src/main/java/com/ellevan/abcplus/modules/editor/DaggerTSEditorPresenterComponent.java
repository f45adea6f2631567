/*
 * Wires the editor screen's dependencies. Builder collects a TSEditorPresenterModule and an
 * AppComponent, and build() checks that both are set before calling initialize. initialize links
 * the module's view, the AppComponent's Application and ServiceManager, and two repositories built
 * over that ServiceManager into one memoized TSEditorPresenter. inject() then hands that presenter
 * to a TSEditorActivity.
 */
package com.ellevan.abcplus.modules.editor;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerTSEditorPresenterComponent implements TSEditorPresenterComponent {
  public Provider<TSEditorContract.View> contractView;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<UpLoadRepository> upLoadRepository;

  /**
   * Wrapped in DoubleCheck, so the first get() builds the presenter and every later get() on this
   * component returns that same instance, from any thread. Repeated inject calls therefore share
   * one presenter.
   */
  public Provider<TSEditorPresenter> presenter;

  private DaggerTSEditorPresenterComponent(TSEditorPresenterModule module, AppComponent component) {
    initialize(module, component);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each factory keeps the provider values it is given when it is created.
   * serviceManager must be assigned before the repository factories, and all four inputs before
   * the presenter factory, or those factories would hold null.
   */
  public final void initialize(TSEditorPresenterModule module, AppComponent component) {

    this.contractView =
        TSEditorPresenterModule_ProvideContractView$app_releaseFactory.create(module);

    this.application =
        new com_ellevan_abcplus_base_AppComponent_Application(component);

    this.serviceManager =
        new com_ellevan_abcplus_base_AppComponent_serviceManager(component);

    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);

    this.upLoadRepository = UpLoadRepository_Factory.create(serviceManager);

    this.presenter =
        DoubleCheck.provider(
            TSEditorPresenter_Factory.create(
                contractView, application, baseDynamicRepository, upLoadRepository));
  }

  @Override
  public void inject(TSEditorActivity tsEditorActivity) {
    injectActivity(tsEditorActivity);
  }

  public final TSEditorActivity injectActivity(TSEditorActivity instance) {
    // The presenter is first built by this get(), so the first inject call is what sets off the
    // chain of provider lookups, not build().
    BaseActivity_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  public static final class Builder {
    public TSEditorPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {}

    public TSEditorPresenterComponent build() {
      // Throws IllegalStateException if the matching setter was never called, so a half-filled
      // builder fails here rather than later inside a provider.
      Preconditions.checkBuilderRequirement(presenterModule, TSEditorPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerTSEditorPresenterComponent(presenterModule, appComponent);
    }

    public Builder presenterModule(TSEditorPresenterModule presenterModule) {
      // Null is rejected at once with NullPointerException. Calling the setter a second time keeps
      // only the last value.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_Application
      implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // The AppComponent is asked again on every get() and nothing is cached. A null result throws
      // NullPointerException.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager
      implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      // A null ServiceManager from the AppComponent throws NullPointerException here, on every
      // get() that sees it.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
