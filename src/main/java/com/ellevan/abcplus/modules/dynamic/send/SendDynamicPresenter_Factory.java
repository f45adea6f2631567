/*
 * Builds SendDynamicPresenter for Dagger. It constructs the presenter with the view and
 * ServiceManager, then sets the application and runs the base setup. After that it sets the
 * dynamic repository and the GreenDao field. Each call to get asks every provider for its value
 * again.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SendDynamicPresenter_Factory implements Factory<SendDynamicPresenter> {
  public final Provider<SendDynamicContract.View> viewProvider;
  public final Provider<ServiceManager> serviceManagerProvider;
  public final Provider<Application> applicationProvider;
  public final Provider<BaseDynamicRepository> repositoryProvider;
  public final Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDataProvider;

  public SendDynamicPresenter_Factory(Provider<SendDynamicContract.View> viewProvider,
      Provider<ServiceManager> serviceManagerProvider, Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDataProvider) {
    this.viewProvider = viewProvider;
    this.serviceManagerProvider = serviceManagerProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.sendDataProvider = sendDataProvider;
  }

  @Override
  public SendDynamicPresenter get() {
    // The constructor takes only the view and ServiceManager; the other members are set on the new
    // instance afterwards, so they are still unset while the constructor runs.
    SendDynamicPresenter instance = newInstance(viewProvider.get(), serviceManagerProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the application is in place and before the repository is set; the steps keep that
    // order.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    // This field is public on the presenter, so it is assigned directly rather than through an
    // injector.
    instance.mSendDynamicDataBeanV2GreenDao = sendDataProvider.get();
    return instance;
  }

  public static SendDynamicPresenter_Factory create(Provider<SendDynamicContract.View> viewProvider,
      Provider<ServiceManager> serviceManagerProvider, Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDataProvider) {
    return new SendDynamicPresenter_Factory(viewProvider, serviceManagerProvider, applicationProvider, repositoryProvider, sendDataProvider);
  }

  /**
   * Builds a bare presenter without the member values that get adds afterwards.
   */
  public static SendDynamicPresenter newInstance(SendDynamicContract.View view, ServiceManager serviceManager) {
    return new SendDynamicPresenter(view, serviceManager);
  }
}
