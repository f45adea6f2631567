/*
 * Wires a LocationSearchActivity to a new LocationSearchPresenter. The Builder collects a
 * LocationSearchPresenterModule and an AppComponent, and build() refuses to finish if either is
 * missing. inject() then creates the presenter and sets it on the activity. Each presenter is
 * constructed with the module's view, then receives the application, the setup hook and the
 * dynamic repository from the AppComponent, in that order. Nothing is cached, so every inject call
 * creates a new presenter and a new BaseDynamicRepository.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerLocationSearchComponent implements LocationSearchComponent {
  public final LocationSearchPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerLocationSearchComponent(LocationSearchPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;

  }

  /**
   * Builds a new repository on each call around the AppComponent's service manager; a null service
   * manager throws here rather than inside the repository.
   */
  private BaseDynamicRepository createDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(LocationSearchActivity locationSearchActivity) {
    injectActivity(locationSearchActivity);
  }

  /**
   * Sets the presenter through the base activity's injector and returns the same activity
   * instance.
   */
  public final LocationSearchActivity injectActivity(LocationSearchActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  /**
   * Fills the presenter's members in the same order as LocationSearchPresenter_Factory.get:
   * application, then the setup hook, then the repository.
   */
  public final LocationSearchPresenter injectPresenter(LocationSearchPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createDynamicRepository());
    return instance;
  }

  /**
   * Reads the view from the module, throwing if it is null, constructs the presenter with it and
   * only then fills the remaining members.
   */
  public final LocationSearchPresenter createPresenter() {
    return injectPresenter(LocationSearchPresenter_Factory.newInstance(LocationSearchPresenterModule_ProvidesLocationSearchContracttViewFactory.provideView(presenterModule)));
  }

  /**
   * Passing null to either setter throws at once; skipping a setter makes build() throw an
   * IllegalStateException that names the missing class.
   */
  public static final class Builder {
    public LocationSearchPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(LocationSearchPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public LocationSearchComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, LocationSearchPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLocationSearchComponent(presenterModule, appComponent);
    }
  }
}
