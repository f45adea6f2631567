/*
 * Injects UserRankActivity's presenter. The builder requires both the presenter module and the app
 * component. Each inject call builds a fresh UserRankPresenter from the module's view, the
 * application and a new BaseDynamicRepository around the app component's service manager, and sets
 * it on the activity.
 */
package com.ellevan.abcplus.modules.rank.user;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * Builds a UserRankPresenter for each injected activity: the view from the module, the
 * application and the service manager from the app component.
 */
@DaggerGenerated
public final class DaggerUserRankComponent implements UserRankComponent {
  public final UserRankPresenterModule userRankPresenterModule;

  public final AppComponent appComponent;

  private DaggerUserRankComponent(UserRankPresenterModule userRankPresenterModuleParam,
      AppComponent appComponentParam) {
    this.userRankPresenterModule = userRankPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(UserRankActivity activity) {
    // Each call creates a new presenter and a new repository. A null from the module or from the
    // component throws before the presenter is built.
    BaseActivity_MembersInjector.injectPresenter(activity, UserRankPresenter_Factory.create(
        () -> Preconditions.checkNotNullFromProvides(userRankPresenterModule.provideView()),
        () -> Preconditions.checkNotNullFromComponent(appComponent.Application()),
        () -> new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())))
        .get());
  }

  public static final class Builder {
    public UserRankPresenterModule userRankPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder userRankPresenterModule(UserRankPresenterModule userRankPresenterModule) {
      // A null module is rejected at once rather than at build.
      this.userRankPresenterModule = Preconditions.checkNotNull(userRankPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public UserRankComponent build() {
      // build throws when either the module or the app component was not set.
      Preconditions.checkBuilderRequirement(userRankPresenterModule, UserRankPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerUserRankComponent(userRankPresenterModule, appComponent);
    }
  }
}
