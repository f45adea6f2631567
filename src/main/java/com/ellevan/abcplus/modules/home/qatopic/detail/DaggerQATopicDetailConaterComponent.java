/*
 * Builds the injection graph for QATopicDetailActivity once, in initialize, as a chain of
 * providers. The view comes from the module, and the application and service manager are fetched
 * from AppComponent on demand. The repository and the two green DAOs are created from those. The
 * presenter provider combines all five, and inject hands its result to the activity's presenter
 * field. Unlike the create-topic component, this wiring is kept in fields, so later inject calls
 * reuse the same provider chain.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerQATopicDetailConaterComponent implements QATopicDetailConaterComponent {
  public Provider<QATopicDetailContanerContract.View> provideContractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<QATopicListBeanGreenDaoImpl> qATopicListBeanGreenDaoImplProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoImplProvider;

  public Provider<QATopicDetailContanerPresenter> qATopicDetailContanerPresenterProvider;

  private DaggerQATopicDetailConaterComponent(QATopicDetailContaerPresenterModule module,
      AppComponent component) {
    initialize(module, component);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider must be assigned before it is passed to the next factory. Moving
   * the DAO or repository lines above applicationProvider or serviceManagerProvider would hand
   * those factories null.
   */
  public final void initialize(QATopicDetailContaerPresenterModule module,
      AppComponent component) {
    this.provideContractViewProvider = QATopicDetailContaerPresenterModule_ProvideContractViewFactory.create(module);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(component);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(component);
    // The repository provider depends only on the service manager; the DAO providers below depend
    // only on the application.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.qATopicListBeanGreenDaoImplProvider = QATopicListBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicDetailBeanGreenDaoImplProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    // the presenter is created once and shared for this component
    this.qATopicDetailContanerPresenterProvider = DoubleCheck.provider(QATopicDetailContanerPresenter_Factory.create(provideContractViewProvider, applicationProvider, baseDynamicRepositoryProvider, qATopicListBeanGreenDaoImplProvider, dynamicDetailBeanGreenDaoImplProvider));
  }

  @Override
  public void inject(QATopicDetailActivity qatDetailActivity) {
    injectActivity(qatDetailActivity);
  }

  public final QATopicDetailActivity injectActivity(QATopicDetailActivity instance) {
    // Goes through the presenter provider set in initialize. A second activity injected by this
    // component therefore receives the presenter built for the first, still bound to the module's
    // original view.
    BaseActivity_MembersInjector.injectPresenter(instance, qATopicDetailContanerPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public QATopicDetailContaerPresenterModule module;

    public AppComponent component;

    private Builder() {
    }

    public Builder setModule(QATopicDetailContaerPresenterModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setComponent(AppComponent component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }

    /**
     * Throws IllegalStateException if setModule or setComponent was never called; otherwise the
     * constructor runs initialize at once.
     */
    public QATopicDetailConaterComponent build() {
      Preconditions.checkBuilderRequirement(module, QATopicDetailContaerPresenterModule.class);
      Preconditions.checkBuilderRequirement(component, AppComponent.class);
      return new DaggerQATopicDetailConaterComponent(module, component);
    }
  }

  /**
   * Adapts AppComponent.Application() to a Provider, so factories can put off the lookup until
   * their own get().
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // Asks appComponent on every call; this class keeps no copy.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * Same adapter pattern for the service manager, which the repository factory consumes.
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
