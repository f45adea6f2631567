/*
 * Builds the object graph for the question-topic list screen and injects its presenter into
 * QATopicListFragment. A caller supplies a QATopicListPresenterModule and an AppComponent through
 * Builder, and build() checks that both are present. The constructor then runs initialize once,
 * which turns them into a chain of providers. The module yields the contract view, the
 * AppComponent yields Application and ServiceManager, and these feed the repository, the GreenDao
 * store and finally the presenter. inject pulls the presenter from its provider and sets it on the
 * fragment.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class DaggerQATopicListComponent implements QATopicListComponent {
  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> repository;

  public Provider<QATopicListBeanGreenDaoImpl> greenDaoImpl;

  // Wrapped in DoubleCheck, so every inject on one component instance receives the same presenter;
  // the other providers are unscoped and their factories make a new object on each get.
  public Provider<QATopicListPresenter> presenter;

  public Provider<QATopicListContract.View> contractView;

  private DaggerQATopicListComponent(QATopicListPresenterModule qATopicListPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(qATopicListPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final QATopicListPresenterModule qATopicListPresenterModuleParam,
      final AppComponent appComponentParam) {
    // Order matters because each factory takes providers, not values: serviceManager must exist
    // before repository, and all four inputs must exist before presenter. Nothing is built here;
    // objects are created only when presenter.get() runs in injectFragment.
    this.contractView = QATopicListPresenterModule_ProvideContractViewFactory.create(qATopicListPresenterModuleParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.repository = BaseDynamicRepository_Factory.create(serviceManager);
    this.greenDaoImpl = QATopicListBeanGreenDaoImpl_Factory.create(application);
    this.presenter = DoubleCheck.provider(QATopicListPresenter_Factory.create(contractView, application, repository, greenDaoImpl));
  }

  @Override
  public void inject(QATopicListFragment qATopicListFragment) {
    injectFragment(qATopicListFragment);
  }

  public final QATopicListFragment injectFragment(QATopicListFragment instance) {
    QATopicListFragment_MembersInjector.injectMQATopicListPresenter(instance, presenter.get());
    return instance;
  }

  public static final class Builder {
    public QATopicListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder qATopicListPresenterModule(QATopicListPresenterModule presenterModule) {
      // A null argument fails here at once rather than later at build.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public QATopicListComponent build() {
      // Throws if either setter was never called, so a built component always has both
      // dependencies.
      Preconditions.checkBuilderRequirement(presenterModule, QATopicListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerQATopicListComponent(presenterModule, appComponent);
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      // Asks the AppComponent on every get and throws if it returns null instead of passing null
      // into the graph.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }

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
}
