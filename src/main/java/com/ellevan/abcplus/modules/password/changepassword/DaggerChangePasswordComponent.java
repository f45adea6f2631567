/*
 * Wires the change-password screen's dependencies and hands a ChangePasswordPresenter to a
 * ChangePasswordActivity. A Builder collects a ChangePasswordPresenterModule and an AppComponent,
 * and the private constructor runs initialize once to build a chain of providers. The module
 * supplies the view, the AppComponent supplies the Application and ServiceManager, both
 * repositories draw on that one ServiceManager provider, and the presenter provider combines all
 * four. inject then reads the presenter provider and stores the result in the activity.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.PasswordRepository;
import com.ellevan.abcplus.data.source.repository.PasswordRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerChangePasswordComponent implements ChangePasswordComponent {
  public Provider<ChangePasswordContract.View> viewProvider;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<PasswordRepository> passwordRepositoryProvider;

  public Provider<ChangePasswordPresenter> presenterProvider;

  /**
   * Only reachable through Builder.build, so both arguments have already passed the builder's
   * checks.
   */
  private DaggerChangePasswordComponent(ChangePasswordPresenterModule presenterModule, AppComponent appComponent) {
    initialize(presenterModule, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters because each factory keeps the provider fields as they are when it is
   * created. viewProvider, application and serviceManager must be set before the repository and
   * presenter factories that take them; reordering would hand null providers to those factories.
   */
  @SuppressWarnings("unchecked")
  public final void initialize(final ChangePasswordPresenterModule presenterModule, final AppComponent appComponent) {
    this.viewProvider =
        ChangePasswordPresenterModule_ProvideChangePasswordContractViewFactory.create(presenterModule);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponent);
    this.serviceManager =
        new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponent);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManager);
    this.passwordRepositoryProvider = PasswordRepository_Factory.create(serviceManager);
    this.presenterProvider =
        DoubleCheck.provider(
            ChangePasswordPresenter_Factory.create(
                viewProvider,
                application,
                baseDynamicRepositoryProvider,
                passwordRepositoryProvider));
  }

  @Override
  public void inject(ChangePasswordActivity activity) {
    injectChangePasswordActivity(activity);
  }

  /**
   * Asks presenterProvider for a presenter on every call, sets it as the activity's presenter
   * through the base activity's injector, then returns the same activity.
   */
  public final ChangePasswordActivity injectChangePasswordActivity(ChangePasswordActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public ChangePasswordPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {}

    /**
     * Fails if presenterModule or appComponent was never set, since checkBuilderRequirement
     * rejects a null value; both setters must be called before build.
     */
    public ChangePasswordComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, ChangePasswordPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerChangePasswordComponent(presenterModule, appComponent);
    }

    /**
     * Returns this so calls can chain; calling it again replaces the earlier module.
     */
    public Builder presenterModule(ChangePasswordPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Adapts AppComponent.Application to a Provider; get asks the AppComponent on each call rather
   * than keeping a value.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application
      implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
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
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
