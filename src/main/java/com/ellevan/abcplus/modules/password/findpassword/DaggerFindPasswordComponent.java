/*
 * Assembles the find-password screen's object graph and injects a FindPasswordPresenter into a
 * FindPasswordActivity. Callers obtain a Builder, supply a FindPasswordPresenterModule and the
 * app-wide AppComponent, and call build. Construction runs initialize a single time, linking
 * providers so that the view comes from the module, Application and ServiceManager come from the
 * AppComponent, and both repositories share the ServiceManager provider. The presenter provider is
 * built from those four, and inject pulls from it into the activity.
 */
package com.ellevan.abcplus.modules.password.findpassword;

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
public final class DaggerFindPasswordComponent implements FindPasswordComponent {
  public Provider<FindPasswordContract.View> viewProvider;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<PasswordRepository> passwordRepositoryProvider;

  public Provider<FindPasswordPresenter> presenterProvider;

  private DaggerFindPasswordComponent(FindPasswordPresenterModule presenterModule, AppComponent appComponent) {
    initialize(presenterModule, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are filled in dependency order because each create call or constructor keeps the
   * provider references passed to it. Moving the serviceManager assignment below the repository
   * factories would leave them holding null.
   */
  @SuppressWarnings("unchecked")
  public final void initialize(final FindPasswordPresenterModule presenterModule, final AppComponent appComponent) {
    this.viewProvider =
        FindPasswordPresenterModule_ProvideFindPasswordContractViewFactory.create(presenterModule);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponent);
    this.serviceManager =
        new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponent);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManager);
    this.passwordRepositoryProvider = PasswordRepository_Factory.create(serviceManager);
    // The presenter factory takes the view, the Application and both repository providers, in the
    // order its create method declares.
    this.presenterProvider =
        DoubleCheck.provider(
            FindPasswordPresenter_Factory.create(
                viewProvider,
                application,
                baseDynamicRepositoryProvider,
                passwordRepositoryProvider));
  }

  @Override
  public void inject(FindPasswordActivity activity) {
    injectFindPasswordActivity(activity);
  }

  /**
   * Each call gets a presenter from presenterProvider and writes it into the activity through
   * BaseActivity_MembersInjector; the same activity instance is returned.
   */
  public final FindPasswordActivity injectFindPasswordActivity(FindPasswordActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public FindPasswordPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {}

    /**
     * Both requirements are checked before construction, so a missing presenterModule or
     * appComponent call makes build throw instead of producing a component with null providers.
     */
    public FindPasswordComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, FindPasswordPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerFindPasswordComponent(presenterModule, appComponent);
    }

    public Builder presenterModule(FindPasswordPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    /**
     * Chainable setter; the last value passed wins.
     */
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
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * Exposes AppComponent.serviceManager as a Provider; every get call goes back to the
   * AppComponent, so this class holds no ServiceManager of its own.
   */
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
