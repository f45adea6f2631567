/*
 * Builds the agreement screen's presenter and hands it to the activity. The builder takes the
 * module and the app component. Each inject call constructs a new presenter from the module's
 * view, then fills in the application, runs setup and gives it a new dynamic repository made from
 * the shared service manager.
 */
package com.ellevan.abcplus.modules.register.rule;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerUserRuleComponent implements UserRuleComponent {
  public final UserRulePresenterModule userRulePresenterModule;

  public final AppComponent appComponent;

  private DaggerUserRuleComponent(UserRulePresenterModule userRulePresenterModuleParam,
      AppComponent appComponentParam) {
    this.userRulePresenterModule = userRulePresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(UserRuleActivity activity) {
    injectUserRuleActivity(activity);
  }

  public final UserRulePresenter getUserRulePresenter() {
    // checkNotNullFromProvides throws if the module returns a null view, so the module must hold a
    // view before inject is called.
    return injectUserRulePresenter(new UserRulePresenter(Preconditions.checkNotNullFromProvides(userRulePresenterModule.getView())));
  }

  /**
   * Only the activity's presenter field is injected.
   */
  public final UserRuleActivity injectUserRuleActivity(UserRuleActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, getUserRulePresenter());
    return instance;
  }

  public final UserRulePresenter injectUserRulePresenter(UserRulePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    // Each presenter gets its own repository instance; only the service manager comes from the app
    // component.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
    return instance;
  }

  public static final class Builder {
    public UserRulePresenterModule userRulePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder userRulePresenterModule(UserRulePresenterModule userRulePresenterModule) {
      // A null argument fails here at once rather than at build.
      this.userRulePresenterModule = Preconditions.checkNotNull(userRulePresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public UserRuleComponent build() {
      // build throws if either setter was never called.
      Preconditions.checkBuilderRequirement(userRulePresenterModule, UserRulePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerUserRuleComponent(userRulePresenterModule, appComponent);
    }
  }
}
