/*
 * Builds the object graph for the VIP screen so that inject can hand a VipPresenter to a
 * VipActivity. A Builder collects a VipPresenterModule and an AppComponent, and the constructor
 * wires providers from them. The view comes from the module, while the Application and
 * ServiceManager are pulled from the AppComponent through two small adapter providers. The
 * ServiceManager feeds a BaseDynamicRepository factory, and view, application and repository
 * together feed the presenter factory, which is wrapped by DoubleCheck.provider. No provider is called
 * during wiring; the first get happens in injectVipActivity.
 */
package com.ellevan.abcplus.modules.home.mine.vip;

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
public final class DaggerVipComponent implements VipComponent {
  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> repositoryProvider;

  public Provider<VipContract.View> viewProvider;

  public Provider<VipPresenter> presenterProvider;

  private DaggerVipComponent(VipPresenterModule vipPresenterModuleParam,
      AppComponent appComponentParam) {
    initialize(vipPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each provider is assigned before the one that takes it as an argument.
   * repositoryProvider needs serviceManagerProvider set first, and presenterProvider needs the
   * other three.
   */
  public final void initialize(final VipPresenterModule vipPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.viewProvider = VipPresenterModule_ProvideContractViewFactory.create(vipPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.repositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.presenterProvider = DoubleCheck.provider(VipPresenter_Factory.create(viewProvider, applicationProvider, repositoryProvider));
  }

  @Override
  public void inject(VipActivity vipActivity) {
    injectVipActivity(vipActivity);
  }

  /**
   * Pulls a presenter from presenterProvider at inject time and sets it on the activity through
   * BaseActivity_MembersInjector, then returns the same instance it was given.
   */
  public final VipActivity injectVipActivity(VipActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public VipPresenterModule module;

    public AppComponent component;

    private Builder() {
    }

    /**
     * Both module and component must have been set before build. checkBuilderRequirement throws
     * IllegalStateException for whichever one is still null, so no component is created.
     */
    public VipComponent build() {
      Preconditions.checkBuilderRequirement(module, VipPresenterModule.class);
      Preconditions.checkBuilderRequirement(component, AppComponent.class);
      return new DaggerVipComponent(module, component);
    }

    public Builder appComponent(AppComponent appComponent) {
      this.component = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public Builder setModule(VipPresenterModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }

  /**
   * Adapts the AppComponent to a Provider<Application>. Each get asks the component again and
   * passes the result through Preconditions.checkNotNullFromComponent; the serviceManager adapter below works the same
   * way.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent component;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent component) {
      this.component = component;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNullFromComponent(component.Application());
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent component;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent component) {
      this.component = component;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(component.serviceManager());
    }
  }
}
