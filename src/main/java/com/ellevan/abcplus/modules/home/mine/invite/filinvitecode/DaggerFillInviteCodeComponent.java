/*
 * Wires the fill-invite-code screen: a builder collects a presenter module and the app-wide
 * AppComponent, and the component turns them into a chain of providers. The view comes from the
 * module, and the Application and ServiceManager are pulled from AppComponent. The repository is
 * built from the ServiceManager, and the view, Application and repository all feed the presenter
 * factory. Injecting an activity hands it the presenter through the base activity's injector, and
 * both builder values must be set before build succeeds.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode;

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
public final class DaggerFillInviteCodeComponent implements FillInviteCodeComponent {
  public Provider<FillInviteCodeContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> repositoryProvider;

  public Provider<FillInviteCodePresenter> presenterProvider;

  private DaggerFillInviteCodeComponent(FillInviteCodePresenterModule fillInviteCodePresenterModuleParam,
      AppComponent appComponentParam) {

    // Runs in the constructor, so every provider field is set before inject can ever be called on
    // the component.
    initialize(fillInviteCodePresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final FillInviteCodePresenterModule fillInviteCodePresenterModuleParam,
      final AppComponent appComponentParam) {
    this.contractViewProvider = FillInviteCodePresenterModule_ProvideContractViewFactory.create(fillInviteCodePresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // The repository factory receives the ServiceManager provider, not a ServiceManager, so
    // AppComponent.serviceManager() is only called when a repository is actually requested.
    this.repositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck memoizes: the first get() builds the presenter, and later get() calls on this
    // component return that same instance, so injecting several activities through one component
    // shares one presenter.
    this.presenterProvider = DoubleCheck.provider(FillInviteCodePresenter_Factory.create(contractViewProvider, applicationProvider, repositoryProvider));
  }

  @Override
  public void inject(FillInviteCodeActivity activity) {
    injectActivity(activity);
  }

  public final FillInviteCodeActivity injectActivity(FillInviteCodeActivity instance) {
    // The presenter is created lazily here, on the first inject, pulling the view, Application and
    // repository at that moment.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public FillInviteCodePresenterModule fillInviteCodePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder fillInviteCodePresenterModule(
        FillInviteCodePresenterModule fillInviteCodePresenterModule) {
      // Passing null fails right away with a NullPointerException instead of surfacing later at
      // build.
      this.fillInviteCodePresenterModule = Preconditions.checkNotNull(fillInviteCodePresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public FillInviteCodeComponent build() {
      // If a setter was never called, checkBuilderRequirement throws an IllegalStateException
      // naming the missing class, so no component is built half-configured.
      Preconditions.checkBuilderRequirement(fillInviteCodePresenterModule, FillInviteCodePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerFillInviteCodeComponent(fillInviteCodePresenterModule, appComponent);
    }
  }

  /**
   * Adapts AppComponent's Application() accessor to a Provider; each get() asks AppComponent again
   * rather than caching.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // A null returned by AppComponent raises a NullPointerException here rather than being
      // injected into the presenter.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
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
