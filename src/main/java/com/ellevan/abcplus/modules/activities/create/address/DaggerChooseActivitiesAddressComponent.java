/*
 * Wires the address-choosing activity. The Builder collects a presenter module and an
 * AppComponent, and inject hands the activity a presenter. No providers are kept as fields;
 * createPresenter builds a new presenter on each call, taking the view from the module and the
 * Application and ServiceManager from the AppComponent.
 */
package com.ellevan.abcplus.modules.activities.create.address;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerChooseActivitiesAddressComponent implements ChooseActivitiesAddressComponent {
  /**
   * The AppComponent is held directly rather than wrapped in providers, so every app-level
   * dependency is looked up through it at each injection.
   */
  public final AppComponent appComponent;

  public final ChooseActivitiesAddressPresenterModule module;

  private DaggerChooseActivitiesAddressComponent(
      ChooseActivitiesAddressPresenterModule moduleParam, AppComponent appComponentParam) {

    this.appComponent = appComponentParam;
    this.module = moduleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(ChooseActivitiesAddressActivity mActivity) {
    injectActivity(mActivity);
  }

  /**
   * Each injection creates a new presenter, so injecting two activities, or the same activity
   * twice, yields two distinct presenters.
   */
  public final ChooseActivitiesAddressActivity injectActivity(ChooseActivitiesAddressActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  public final ChooseActivitiesAddressPresenter createPresenter() {
    ChooseActivitiesAddressPresenter newInstance = ChooseActivitiesAddressPresenter_Factory.newInstance(ChooseActivitiesAddressPresenterModule_ProvideContractView$app_releaseFactory.provideContractView(module));
    injectPresenter(newInstance);
    return newInstance;
  }

  public final ChooseActivitiesAddressPresenter injectPresenter(
      ChooseActivitiesAddressPresenter instance) {
    // checkNotNullFromComponent throws if the AppComponent returns null for the Application.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, getBaseDynamicRepository());
    return instance;
  }

  /**
   * A new repository is built on every call around the ServiceManager from the AppComponent, so
   * presenters from this component do not share one.
   */
  private BaseDynamicRepository getBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static final class Builder {
    public ChooseActivitiesAddressPresenterModule module;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder module(ChooseActivitiesAddressPresenterModule moduleParam) {
      this.module = Preconditions.checkNotNull(moduleParam);
      return this;
    }

    public Builder appComponent(AppComponent appComponentParam) {
      this.appComponent = Preconditions.checkNotNull(appComponentParam);
      return this;
    }

    /**
     * Both module and appComponent must be set before build, or checkBuilderRequirement throws;
     * passing null to either setter throws even earlier, in checkNotNull.
     */
    public ChooseActivitiesAddressComponent build() {
      Preconditions.checkBuilderRequirement(module, ChooseActivitiesAddressPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerChooseActivitiesAddressComponent(module, appComponent);
    }
  }
}
