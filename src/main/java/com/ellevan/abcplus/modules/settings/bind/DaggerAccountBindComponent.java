/*
 * Assembles the account-binding component from a presenter module and the app component, then
 * injects AccountBindActivity with a newly built presenter. Building the presenter wraps the
 * module's view, then sets the application, runs the setup hook and attaches a new
 * BaseDynamicRepository over the app's service manager. Both builder inputs must be supplied
 * before build.
 */
package com.ellevan.abcplus.modules.settings.bind;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerAccountBindComponent implements AccountBindComponent {
  public final AccountBindPresenterModule accountBindPresenterModule;

  public final AppComponent appComponent;

  private DaggerAccountBindComponent(AccountBindPresenterModule accountBindPresenterModuleParam,
      AppComponent appComponentParam) {
    this.accountBindPresenterModule = accountBindPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AccountBindActivity activity) {
    injectAccountBindActivity(activity);
  }

  public final AccountBindPresenter getAccountBindPresenter() {
    // Nothing is cached here, so each call yields a separate presenter and a separate repository.
    return injectAccountBindPresenter(new AccountBindPresenter(Preconditions.checkNotNullFromProvides(accountBindPresenterModule.provideView())));
  }

  public final AccountBindActivity injectAccountBindActivity(AccountBindActivity instance) {
    // The presenter reaches the activity through the base activity's injector rather than through
    // a direct field write.
    BaseActivity_MembersInjector.injectPresenter(instance, getAccountBindPresenter());
    return instance;
  }

  public final AccountBindPresenter injectAccountBindPresenter(AccountBindPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // When setup runs, the application is already injected but the repository is not yet attached.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
    return instance;
  }

  public static final class Builder {
    public AccountBindPresenterModule accountBindPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder accountBindPresenterModule(AccountBindPresenterModule accountBindPresenterModule) {
      // A null argument is rejected here with an exception, before build is ever reached.
      this.accountBindPresenterModule = Preconditions.checkNotNull(accountBindPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public AccountBindComponent build() {
      // build throws if either setter was never called.
      Preconditions.checkBuilderRequirement(accountBindPresenterModule, AccountBindPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerAccountBindComponent(accountBindPresenterModule, appComponent);
    }
  }
}
