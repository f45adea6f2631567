/*
 * Wires up the objects that give KownledgeOrderActivity its KownledgeOrderPresenter. Builder
 * collects a KownledgeOrderPresenterModule and an AppComponent. build checks that both were
 * supplied and passes them to the private constructor, which runs initialize once to connect the
 * providers. The view comes from the module, and Application and ServiceManager come from the
 * AppComponent through the two nested adapter classes. Both repositories are built on the same
 * ServiceManager provider, and inject later pulls a presenter from presenterProvider and stores it
 * on the activity.
 */
package com.ellevan.abcplus.modules.kownledge.order;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository_Factory;
import com.ellevan.abcplus.modules.kownledge.KownledgeOrderPresenterModule;
import com.ellevan.abcplus.modules.kownledge.KownledgeOrderPresenterModule_ProvideContractView$app_releaseFactory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerKownledgeOrderComponent implements KownledgeOrderComponent {
  /**
   * These provider fields are assigned only inside initialize, so they stay null until the
   * constructor has run it.
   */
  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public Provider<KownledgeOrderContract.View> viewProvider;

  public Provider<KownledgeOrderPresenter> presenterProvider;

  private DaggerKownledgeOrderComponent(KownledgeOrderPresenterModule kownledgeOrderPresenterModuleParam,
      AppComponent appComponentParam) {
    // The constructor is private, so a component can only be made through Builder.build, which has
    // already rejected missing arguments.
    initialize(kownledgeOrderPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final KownledgeOrderPresenterModule kownledgeOrderPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.viewProvider = KownledgeOrderPresenterModule_ProvideContractView$app_releaseFactory.create(kownledgeOrderPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    // This is assigned before the two repository factories because their create calls capture
    // whatever serviceManagerProvider holds at that moment; moving it below them would hand them
    // null.
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.dynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.kownledgeRepositoryProvider = KownledgeRepository_Factory.create(serviceManagerProvider);
    // The presenter factory takes the four providers set above, so this line must stay last in
    // initialize; the factory is passed through DoubleCheck.provider before it is stored.
    this.presenterProvider = DoubleCheck.provider(KownledgeOrderPresenter_Factory.create(viewProvider, applicationProvider, dynamicRepositoryProvider, kownledgeRepositoryProvider));
  }

  @Override
  public void inject(KownledgeOrderActivity activity) {
    // Delegates to injectKownledgeOrderActivity; the activity passed in is changed in place.
    injectKownledgeOrderActivity(activity);
  }

  /**
   * Sets the activity's presenter through BaseActivity_MembersInjector, using the value
   * presenterProvider returns at call time, and returns the same instance.
   */
  public final KownledgeOrderActivity injectKownledgeOrderActivity(KownledgeOrderActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public KownledgeOrderPresenterModule kownledgeOrderPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * Each setter stores its argument and returns the builder so calls can be chained; calling a
     * setter twice keeps the later value.
     */
    public Builder kownledgeOrderPresenterModule(KownledgeOrderPresenterModule kownledgeOrderPresenterModule) {
      this.kownledgeOrderPresenterModule = Preconditions.checkNotNull(kownledgeOrderPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public KownledgeOrderComponent build() {
      // If either setter was never called, checkBuilderRequirement stops the build here, so a
      // component is never constructed with a missing module or AppComponent.
      Preconditions.checkBuilderRequirement(kownledgeOrderPresenterModule, KownledgeOrderPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerKownledgeOrderComponent(kownledgeOrderPresenterModule, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's Application() accessor to the Provider interface; nothing is held
   * except the component, so every get asks the AppComponent again.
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
   * Same adapter pattern as the Application one, but for serviceManager(); the repository
   * factories share this single instance.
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
