/*
 * Assembles the audio-list screen's dependencies. Builder takes a ChooseAudioListPresenterModule
 * and an AppComponent, and build() checks both before calling initialize. initialize links the
 * module's view, the AppComponent's Application and ServiceManager, and a BaseDynamicRepository
 * over that ServiceManager into one memoized presenter. inject() passes that presenter to a
 * ChooseAudioListActivity. No UpLoadRepository is wired here, unlike the editor component.
 */
package com.ellevan.abcplus.modules.editor.audio;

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
public final class DaggerChooseAudioListPresenterComponent implements ChooseAudioListPresenterComponent {
  public Provider<ChooseAudioListContract.View> contractView;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  /**
   * Memoized by DoubleCheck: the first get() creates the presenter, and every later call on this
   * component, from any thread, returns that same instance.
   */
  public Provider<ChooseAudioListPresenter> presenter;

  private DaggerChooseAudioListPresenterComponent(ChooseAudioListPresenterModule module, AppComponent component) {
    initialize(module, component);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Factories keep the provider values they are given when created. serviceManager must therefore
   * be assigned before the repository factory, and all three inputs before the presenter factory.
   */
  public final void initialize(ChooseAudioListPresenterModule module, AppComponent component) {

    this.contractView =
        ChooseAudioListPresenterModule_ProvideContractView$app_releaseFactory.create(module);

    this.application =
        new com_ellevan_abcplus_base_AppComponent_Application(component);

    this.serviceManager =
        new com_ellevan_abcplus_base_AppComponent_serviceManager(component);

    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);

    this.presenter =
        DoubleCheck.provider(
            ChooseAudioListPresenter_Factory.create(contractView, application, baseDynamicRepository));
  }

  @Override
  public void inject(ChooseAudioListActivity chooseAudioListActivity) {
    injectActivity(chooseAudioListActivity);
  }

  public final ChooseAudioListActivity injectActivity(ChooseAudioListActivity instance) {
    // The presenter is first built by this get(), so provider lookups start on the first inject
    // call rather than in build().
    BaseActivity_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  public static final class Builder {
    public ChooseAudioListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {}

    public ChooseAudioListPresenterComponent build() {
      // Throws IllegalStateException when a setter was skipped, before any wiring happens.
      Preconditions.checkBuilderRequirement(presenterModule, ChooseAudioListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerChooseAudioListPresenterComponent(presenterModule, appComponent);
    }

    public Builder presenterModule(ChooseAudioListPresenterModule presenterModule) {
      // Null is rejected here with NullPointerException. A second call replaces the first value.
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
      // A null ServiceManager from the AppComponent throws NullPointerException here.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
