/*
 * Wires a KownledgeBuyedFragment to a KownledgeBuyedPresenter. The Builder collects a presenter
 * module and an AppComponent, and initialize links providers for the view, the Application, the
 * ServiceManager and two repositories built on it. The presenter provider is wrapped in
 * DoubleCheck, so every inject call on one component hands out the same presenter. Unlike the list
 * component, no search-history DAO is created.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerKownledgeBuyedPresenterComponent implements KownledgeBuyedPresenterComponent {
  /**
   * Supplies the view from the presenter module; it is the presenter's only constructor argument.
   */
  public Provider<KownledgeBuyedContract.View> view;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<KownledgeRepository> kownledgeRepository;

  public Provider<KownledgeBuyedPresenter> presenter;

  private DaggerKownledgeBuyedPresenterComponent(
      KownledgeBuyedPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {

    initialize(presenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(
      final KownledgeBuyedPresenterModule presenterModuleParam,
      final AppComponent appComponentParam) {

    // Providers are created in dependency order: the view and the AppComponent adapters first, the
    // repositories next, and the presenter last, because each create call needs its inputs already
    // assigned.
    this.view =
        KownledgeBuyedPresenterModule_ProvideContractView$app_releaseFactory.create(presenterModuleParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);
    this.kownledgeRepository = KownledgeRepository_Factory.create(serviceManager);
    // DoubleCheck memoizes the factory, so the presenter is built on the first get() and then
    // reused. The repositories are not wrapped here, so any caching of them is left to their own
    // factories.
    this.presenter =
        DoubleCheck.provider(
            KownledgeBuyedPresenter_Factory.create(
                view, application, baseDynamicRepository, kownledgeRepository));
  }

  @Override
  public void inject(KownledgeBuyedFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * The presenter is created on the first call to presenter.get() here, not when the component is
   * built.
   */
  public final KownledgeBuyedFragment injectFragment(KownledgeBuyedFragment instance) {
    KownledgeBuyedFragment_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  public static final class Builder {
    public KownledgeBuyedPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {}

    public Builder presenterModule(KownledgeBuyedPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws IllegalStateException naming the missing type if presenterModule(...) or
     * appComponent(...) was never called, so initialize never sees an absent input.
     */
    public KownledgeBuyedPresenterComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, KownledgeBuyedPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerKownledgeBuyedPresenterComponent(presenterModule, appComponent);
    }
  }

  /**
   * Forwards each get() to AppComponent.Application() and stores no value itself.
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
