/*
 * Wires the information-list screen from two inputs, an InfoListPresenterModule and an
 * AppComponent, which the Builder checks and passes to the private constructor. initialize turns
 * them into a chain of providers. Two small adapter classes read the Application and the
 * ServiceManager from the AppComponent. The repositories and the advert DAO are built on top of
 * those. The presenter factory combines them with the view taken from the module. inject then
 * writes one DoubleCheck-cached presenter into the fragment, so every fragment injected through
 * the same component receives the same presenter instance.
 */
package com.ellevan.abcplus.modules.infomation.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.InfoRepository;
import com.ellevan.abcplus.data.source.repository.InfoRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerInfoListComponent implements InfoListComponent {
  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<Application> ApplicationProvider;

  public Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider;

  public Provider<InfoRepository> infoRepositoryProvider;

  public Provider<InfoListContract.View> provideInfoListViewProvider;

  public Provider<InfoListPresenter> infoListPresenterProvider;

  /**
   * Private, so a component can only come from Builder.build, which has already rejected a missing
   * module or AppComponent.
   */
  private DaggerInfoListComponent(InfoListPresenterModule infoListPresenterModuleParam, AppComponent appComponentParam) {

    initialize(infoListPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final InfoListPresenterModule infoListPresenterModuleParam, final AppComponent appComponentParam) {
    this.provideInfoListViewProvider = InfoListPresenterModule_ProvideInfoListViewFactory.create(infoListPresenterModuleParam);
    this.ApplicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repository factories share the single serviceManagerProvider, which asks the
    // AppComponent for its ServiceManager on every get.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.infoRepositoryProvider = InfoRepository_Factory.create(serviceManagerProvider);
    // The DAO is built from the Application, not from the ServiceManager.
    this.allAdvertListBeanGreenDaoProvider = AllAdvertListBeanGreenDaoImpl_Factory.create(ApplicationProvider);
    // DoubleCheck makes the first get build the presenter (calling the module's
    // provideInfoListView once) and every later get return that same object.
    this.infoListPresenterProvider = DoubleCheck.provider(InfoListPresenter_Factory.create(provideInfoListViewProvider, ApplicationProvider, baseDynamicRepositoryProvider, infoRepositoryProvider, allAdvertListBeanGreenDaoProvider));
  }

  @Override
  public void inject(InfoListFragment infoListFragment) {
    injectInfoListFragment(infoListFragment);
  }

  /**
   * The first call on a component triggers presenter construction. The fragment is returned so the
   * caller can chain on it.
   */
  public final InfoListFragment injectInfoListFragment(InfoListFragment instance) {
    InfoListFragment_MembersInjector.injectPresenter(instance, infoListPresenterProvider.get());
    return instance;
  }

  /**
   * Adapter that asks the AppComponent on each get. checkNotNullFromComponent throws
   * NullPointerException if the AppComponent hands back null.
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
   * Same adapter pattern for the ServiceManager, with the same null check on every get.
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

  /**
   * Both setters must be called before build. A null argument fails immediately in the setter, and
   * a setter never called fails in build.
   */
  public static final class Builder {
    public InfoListPresenterModule infoListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * checkBuilderRequirement throws if the module or AppComponent was never set, naming the
     * missing class.
     */
    public InfoListComponent build() {
      Preconditions.checkBuilderRequirement(infoListPresenterModule, InfoListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerInfoListComponent(infoListPresenterModule, appComponent);
    }

    public Builder infoListPresenterModule(InfoListPresenterModule infoListPresenterModule) {
      this.infoListPresenterModule = Preconditions.checkNotNull(infoListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
