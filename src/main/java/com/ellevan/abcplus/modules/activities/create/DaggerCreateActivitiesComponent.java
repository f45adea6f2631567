/*
 * Builds the create-activities presenter without providers. Each inject call constructs a new
 * presenter from the module's view and fills it with repositories made on the spot from the
 * AppComponent's ServiceManager. The builder requires both the module and the AppComponent, and
 * the component keeps them for use on every injection. Nothing is cached, so injecting twice
 * yields two presenters with separate repository instances.
 */
package com.ellevan.abcplus.modules.activities.create;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerCreateActivitiesComponent implements CreateActivitiesComponent {
  public final CreateActivitiesPresenterModule module;

  public final AppComponent appComponent;

  private DaggerCreateActivitiesComponent(CreateActivitiesPresenterModule moduleParam,
      AppComponent appComponentParam) {
    this.module = moduleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each repository helper asks the AppComponent for its ServiceManager on every call and throws
   * if the result is null. All three repositories receive whatever ServiceManager the AppComponent
   * returns.
   */
  private BaseDynamicRepository newBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private UpLoadRepository newUpLoadRepository() {
    return new UpLoadRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final ActivitiesRepository newActivitiesRepository() {
    return new ActivitiesRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final CreateActivitiesPresenter createPresenter() {
    // Constructs the presenter with the module's null-checked view, then runs member injection,
    // because the factory's newInstance only calls the constructor.
    return injectPresenter(CreateActivitiesPresenter_Factory.newInstance(CreateActivitiesPresenterModule_ProvideContractView$app_releaseFactory.provideContractView(module)));
  }

  @Override
  public void inject(CreateActivitiesActivity activity) {
    injectActivity(activity);
  }

  public final CreateActivitiesActivity injectActivity(CreateActivitiesActivity instance) {
    // A new presenter is created on each call, so injecting the same activity twice replaces its
    // presenter with a fresh one.
    BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  public final CreateActivitiesPresenter injectPresenter(CreateActivitiesPresenter instance) {
    // Same order as CreateActivitiesPresenter_Factory.get: application, injected methods, base
    // repository, upload repository, then activities repository.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, newBaseDynamicRepository());
    CreateActivitiesPresenter_MembersInjector.injectMUpLoadRepository(instance, newUpLoadRepository());
    CreateActivitiesPresenter_MembersInjector.injectMActivitiesRepository(instance, newActivitiesRepository());
    return instance;
  }

  public static final class Builder {
    public CreateActivitiesPresenterModule module;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public Builder setModule(CreateActivitiesPresenterModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * The setters throw NullPointerException on null. build throws IllegalStateException when
     * either value was never set.
     */
    public CreateActivitiesComponent build() {
      Preconditions.checkBuilderRequirement(module, CreateActivitiesPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCreateActivitiesComponent(module, appComponent);
    }
  }
}
