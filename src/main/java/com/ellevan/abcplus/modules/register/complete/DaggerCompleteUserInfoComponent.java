/*
 * Wires the complete-user-info screen's objects from a CompleteUserInfoPresenterModule and an
 * AppComponent. The view comes from the module, while the Application and ServiceManager are read
 * from the AppComponent through two small adapter providers. Both repositories are built from the
 * ServiceManager, and the presenter factory combines them all. The presenter provider is wrapped
 * in DoubleCheck, so every inject call on one component hands the same presenter to the activity,
 * and instances are created only through the Builder, which insists both inputs were supplied.
 */
package com.ellevan.abcplus.modules.register.complete;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerCompleteUserInfoComponent implements CompleteUserInfoComponent {
  public Provider<CompleteUserInfoContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  public Provider<CompleteUserInfoPresenter> presenterProvider;

  private DaggerCompleteUserInfoComponent(CompleteUserInfoPresenterModule module,
      AppComponent appComponentParam) {
    initialize(module, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }


  /**
   * Order matters: serviceManagerProvider must be set before the two repository factories are
   * created, since they receive the field's current value and would otherwise hold null.
   */
  public final void initialize(final CompleteUserInfoPresenterModule module,
      final AppComponent appComponentParam) {
    this.viewProvider = CompleteUserInfoPresenterModule_ProvideCompleteAccountContractViewFactory.create(module);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck caches the first presenter built; the repository providers are not wrapped, but
    // they are reached only through this single presenter.
    this.presenterProvider = DoubleCheck.provider(
        CompleteUserInfoPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, upLoadRepositoryProvider));
  }

  @Override
  public void inject(CompleteUserInfoActivity completeAccountActivity) {
    injectActivity(completeAccountActivity);
  }

  /**
   * Hands the cached presenter to the activity through the base activity's injector and returns
   * the same activity.
   */
  public final CompleteUserInfoActivity injectActivity(CompleteUserInfoActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, (CompleteUserInfoPresenter) presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public CompleteUserInfoPresenterModule module;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(CompleteUserInfoPresenterModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if either setter was never called; the
     * setters themselves reject null through checkNotNull.
     */
    public CompleteUserInfoComponent build() {
      Preconditions.checkBuilderRequirement(module, CompleteUserInfoPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCompleteUserInfoComponent(module, appComponent);
    }
  }

  /**
   * Asks the AppComponent for the Application on each get and fails through
   * checkNotNullFromComponent if it returns null.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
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
   * Same adapter for the ServiceManager, which both repository factories share.
   */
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
