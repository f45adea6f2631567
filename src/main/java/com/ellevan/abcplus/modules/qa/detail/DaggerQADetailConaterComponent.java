/*
 * Wires the question detail screen's presenter into QADetailActivity. A Builder collects a
 * QADetailContaerPresenterModule and an AppComponent, and build() checks that both were set before
 * passing them to the private constructor. The constructor calls initialize, which chains
 * providers together. Application, ServiceManager and QAClient come from the AppComponent through
 * three small adapter classes, the repositories and the DAO are made by their factories from
 * those, and the view comes from the module. inject(QADetailActivity) then asks presenterProvider
 * for a presenter and stores it on the activity through BaseActivity_MembersInjector.
 */
package com.ellevan.abcplus.modules.qa.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.QAClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.ellevan.abcplus.data.source.repository.QARepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerQADetailConaterComponent implements QADetailConaterComponent {
  /**
   * Reads the contract view from the module; only the presenter constructor receives it.
   */
  public Provider<QADetailContanerContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public Provider<QAClient> qaClientProvider;

  public Provider<QARepository> qaRepositoryProvider;

  /**
   * The provider whose value inject hands to the activity, built from the presenter factory
   * through DoubleCheck.provider.
   */
  public Provider<QADetailContanerPresenter> presenterProvider;

  private DaggerQADetailConaterComponent(
      QADetailContaerPresenterModule qADetailContaerPresenterModuleParam,
      AppComponent appComponentParam) {
    // The constructor is private, so Builder.build is the only caller, and it runs only after both
    // inputs pass their checks.
    initialize(qADetailContaerPresenterModuleParam, appComponentParam);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Order matters: each provider must be assigned before a later line passes it to a factory. For
   * example, serviceManagerProvider is set before it goes into baseDynamicRepositoryProvider, and
   * all five inputs are set before presenterProvider. Swapping lines would hand a null field to a
   * factory.
   */
  public final void initialize(
      final QADetailContaerPresenterModule qADetailContaerPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.viewProvider = QADetailContaerPresenterModule_ProvideContractViewFactory.create(qADetailContaerPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Each dependency needs only one upstream provider: the dynamic repository takes
    // ServiceManager, the DAO takes Application, and QARepository takes QAClient.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.dynamicDetailBeanGreenDaoProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.qaClientProvider = new com_ellevan_abcplus_base_AppComponent_qaclient(appComponentParam);
    this.qaRepositoryProvider = QARepository_Factory.create(qaClientProvider);
    // The arguments follow the presenter factory's constructor: view, application, dynamic
    // repository, DAO, then QA repository.
    this.presenterProvider = DoubleCheck.provider(QADetailContanerPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, dynamicDetailBeanGreenDaoProvider, qaRepositoryProvider));
  }

  @Override
  public void inject(QADetailActivity activity) {
    injectActivity(activity);
  }

  /**
   * Each call asks presenterProvider.get() afresh and returns the same activity it was given, so
   * the call can be chained.
   */
  public final QADetailActivity injectActivity(QADetailActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Adapts AppComponent.qaclient() to a Provider, and the component is asked again on every get().
   * The other two adapters below follow the same pattern for serviceManager() and Application().
   */
  public static final class com_ellevan_abcplus_base_AppComponent_qaclient implements Provider<QAClient> {
    public final AppComponent component;

    public com_ellevan_abcplus_base_AppComponent_qaclient(AppComponent component) {
      this.component = component;
    }

    @Override
    public QAClient get() {
      // The component's value is returned through Preconditions.checkNotNullFromComponent.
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
   * Both setters must be called before build(). If either value is missing,
   * checkBuilderRequirement fails the build instead of creating a half-wired component.
   */
  public static final class Builder {
    public QADetailContaerPresenterModule qADetailContaerPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public QADetailConaterComponent build() {
      Preconditions.checkBuilderRequirement(qADetailContaerPresenterModule, QADetailContaerPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerQADetailConaterComponent(qADetailContaerPresenterModule, appComponent);
    }

    public Builder presenterModule(
        QADetailContaerPresenterModule qADetailContaerPresenterModuleParam) {
      // The value is stored after Preconditions.checkNotNull. Calling the setter twice keeps the later
      // module.
      this.qADetailContaerPresenterModule = Preconditions.checkNotNull(qADetailContaerPresenterModuleParam);
      return this;
    }

    public Builder appComponent(AppComponent appComponentParam) {
      // Same rule as presenterModule: the last AppComponent set is the one build() uses.
      this.appComponent = Preconditions.checkNotNull(appComponentParam);
      return this;
    }
  }
}
