/*
 * Wires the send-dynamic screen: the Builder takes a SendDynamicPresenterModule and an
 * AppComponent, initialize turns them into providers, and inject passes a SendDynamicPresenter to
 * a SendDynamicActivity. Compared with the video list component, it adds a
 * SendDynamicDataBeanV2GreenDaoImpl provider built from the Application provider. It also hands
 * the ServiceManager provider to the presenter directly, as well as through the repository. The
 * two nested adapters call the AppComponent on every get() instead of keeping the first result.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerSendDynamicPresenterComponent implements SendDynamicPresenterComponent {
  public Provider<SendDynamicContract.View> viewProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<Application> applicationProvider;

  public Provider<BaseDynamicRepository> repositoryProvider;

  public Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDataProvider;

  public Provider<SendDynamicPresenter> presenterProvider;

  // Reachable only through Builder.build(), which checks that both arguments were set before
  // calling it.
  private DaggerSendDynamicPresenterComponent(SendDynamicPresenterModule presenterModuleParam, AppComponent appComponentParam) {

      initialize(presenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Each provider must be assigned before the factory that takes it. The repository reads
  // serviceManagerProvider, the data source reads applicationProvider, and the presenter reads the
  // other five, so reordering these lines would hand null to a factory.
  public final void initialize(final SendDynamicPresenterModule presenterModuleParam, final AppComponent appComponentParam) {
      this.viewProvider = SendDynamicPresenterModule_ProvideSendDynamicContractViewFactory.create(presenterModuleParam);
      this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
      this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
      this.repositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
      this.sendDataProvider = SendDynamicDataBeanV2GreenDaoImpl_Factory.create(applicationProvider);
      // Only the presenter provider is wrapped with DoubleCheck.provider; the repository and data-source
      // providers are passed to its factory unwrapped.
      this.presenterProvider = DoubleCheck.provider(SendDynamicPresenter_Factory.create(viewProvider, serviceManagerProvider, applicationProvider, repositoryProvider, sendDataProvider));
  }

  @Override
  public void inject(SendDynamicActivity sendDynamicActivity) {
    injectActivity(sendDynamicActivity);
  }

  // Gets the presenter from the wrapped provider, passes it to
  // BaseActivity_MembersInjector.injectPresenter and returns the same activity.
  public final SendDynamicActivity injectActivity(SendDynamicActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public SendDynamicPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(SendDynamicPresenterModule presenterModule) {
      // Each setter stores its argument after passing it through Preconditions.checkNotNull and returns this
      // builder so calls can be chained. build() separately checks that both fields were set.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public SendDynamicPresenterComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, SendDynamicPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerSendDynamicPresenterComponent(presenterModule, appComponent);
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
