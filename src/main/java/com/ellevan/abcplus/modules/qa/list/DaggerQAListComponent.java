/*
 * Wires the question list screen's presenter into QAListFragment. The layout matches the detail
 * component, with two differences: there is no DAO, so the presenter factory takes four providers,
 * and the target is a fragment. A Builder checks that the QAListPresenterModule and AppComponent
 * were set, the private constructor runs initialize to chain the providers, and
 * inject(QAListFragment) stores presenterProvider.get() in the fragment's field through
 * QAListFragment_MembersInjector.
 */
package com.ellevan.abcplus.modules.qa.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.QAClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.ellevan.abcplus.data.source.repository.QARepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerQAListComponent implements QAListComponent {
  /**
   * Reads the list view from the module; only the presenter constructor receives it.
   */
  public Provider<QAListContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<QAClient> qaClientProvider;

  public Provider<QARepository> qaRepositoryProvider;

  /**
   * Built from QAListPresenter_Factory through DoubleCheck.provider; inject reads it for each fragment.
   */
  public Provider<QAListPresenter> presenterProvider;

  private DaggerQAListComponent(
      QAListPresenterModule qAListPresenterModuleParam,
      AppComponent appComponentParam) {
    initialize(qAListPresenterModuleParam, appComponentParam);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Assignment order matters because each factory receives provider fields that must already be
   * set. serviceManagerProvider comes before baseDynamicRepositoryProvider, qaClientProvider
   * before qaRepositoryProvider, and all four inputs before presenterProvider.
   */
  public final void initialize(
      final QAListPresenterModule qAListPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.viewProvider = QAListPresenterModule_ProvideListViewFactory.create(qAListPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.qaClientProvider = new com_ellevan_abcplus_base_AppComponent_qaclient(appComponentParam);
    this.qaRepositoryProvider = QARepository_Factory.create(qaClientProvider);
    // The arguments follow the list presenter factory's constructor: view, application, dynamic
    // repository, then QA repository.
    this.presenterProvider = DoubleCheck.provider(QAListPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, qaRepositoryProvider));
  }

  @Override
  public void inject(QAListFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * Uses the fragment injector's static setter directly with this component's provider and returns
   * the same fragment for chaining.
   */
  public final QAListFragment injectFragment(QAListFragment instance) {
    QAListFragment_MembersInjector.injectQAListPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Adapter that asks the AppComponent for its QAClient on every get(). The serviceManager and
   * Application adapters below work the same way.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_qaclient implements Provider<QAClient> {
    public final AppComponent component;

    public com_ellevan_abcplus_base_AppComponent_qaclient(AppComponent component) {
      this.component = component;
    }

    @Override
    public QAClient get() {
      return Preconditions.checkNotNullFromComponent(component.qaclient());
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

  /**
   * build() refuses to proceed unless both the module and the AppComponent were supplied through
   * the setters below.
   */
  public static final class Builder {
    public QAListPresenterModule qAListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public QAListComponent build() {
      Preconditions.checkBuilderRequirement(qAListPresenterModule, QAListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerQAListComponent(qAListPresenterModule, appComponent);
    }

    public Builder presenterModule(QAListPresenterModule qAListPresenterModuleParam) {
      // Stored after Preconditions.checkNotNull; a second call replaces the first module.
      this.qAListPresenterModule = Preconditions.checkNotNull(qAListPresenterModuleParam);
      return this;
    }

    public Builder appComponent(AppComponent appComponentParam) {
      this.appComponent = Preconditions.checkNotNull(appComponentParam);
      return this;
    }
  }
}
