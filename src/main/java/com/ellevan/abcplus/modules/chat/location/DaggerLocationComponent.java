/*
 * Builds the object graph for the location search screen: the builder collects a
 * LocationPresenterModule and an AppComponent, and inject fills a LocationActivity with a newly
 * built LocationPresenter. The presenter is constructed from the module's view. It then receives
 * the Application, its method injection, and a BaseDynamicRepository built on the app component's
 * service manager. Nothing is cached, so each inject call yields a new presenter and a new
 * repository.
 */
package com.ellevan.abcplus.modules.chat.location;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerLocationComponent implements LocationComponent {
  public final LocationPresenterModule locationPresenterModule;

  public final AppComponent appComponent;

  /**
   * Called once for each presenter built, so every presenter gets its own repository; it throws if
   * the app component returns a null service manager.
   */
  private BaseDynamicRepository createDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private DaggerLocationComponent(LocationPresenterModule locationPresenterModuleParam,
      AppComponent appComponentParam) {
    this.locationPresenterModule = locationPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(LocationActivity locationActivity) {
    injectActivity(locationActivity);
  }

  public final LocationActivity injectActivity(LocationActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, providePresenter());
    return instance;
  }

  public final LocationPresenter injectPresenter(LocationPresenter instance) {
    // The order follows the presenter's class chain. BasePresenter's field and method injection
    // run before AppBasePresenter's repository is set, so the method step runs while the
    // repository is still unset.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createDynamicRepository());
    return instance;
  }

  public final LocationPresenter providePresenter() {
    return injectPresenter(LocationPresenter_Factory.newInstance(LocationPresenterModule_ProvideCircleLocationContractViewFactory.provideView(locationPresenterModule)));
  }

  public static final class Builder {
    public LocationPresenterModule locationPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder locationPresenterModule(LocationPresenterModule locationPresenterModule) {
      this.locationPresenterModule = Preconditions.checkNotNull(locationPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public LocationComponent build() {
      // Both setters must have been called before build. A missing one fails here with an
      // IllegalStateException naming the class, rather than later during injection.
      Preconditions.checkBuilderRequirement(locationPresenterModule, LocationPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLocationComponent(locationPresenterModule, appComponent);
    }
  }
}
