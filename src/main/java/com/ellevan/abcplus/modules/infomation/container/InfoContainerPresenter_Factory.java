/*
 * Builds a fully injected InfoContainerPresenter from four providers: the view goes into the
 * constructor, then the Application, the dynamic repository and the info repository are set on the
 * new instance. get() asks every provider on each call and returns a new presenter each time. Any
 * caching is done by whatever wraps this factory, as the component does with DoubleCheck.
 */
package com.ellevan.abcplus.modules.infomation.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.InfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class InfoContainerPresenter_Factory implements Factory<InfoContainerPresenter> {
  public final Provider<InfoMainContract.InfoContainerView> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<InfoRepository> infoRepositoryProvider;

  public InfoContainerPresenter_Factory(Provider<InfoMainContract.InfoContainerView> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<InfoRepository> infoRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.infoRepositoryProvider = infoRepositoryProvider;
  }

  @Override
  public InfoContainerPresenter get() {
    // The steps run from the base presenter's members to the presenter's own field, so
    // injectMethods runs after the Application is set and before either repository is set;
    // reordering these lines changes what that injected method can see.
    InfoContainerPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    InfoContainerPresenter_MembersInjector.injectInfoRepository(instance, infoRepositoryProvider.get());
    return instance;
  }

  public static InfoContainerPresenter_Factory create(
      Provider<InfoMainContract.InfoContainerView> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<InfoRepository> infoRepositoryProvider) {
    return new InfoContainerPresenter_Factory(viewProvider, applicationProvider, dynamicRepositoryProvider, infoRepositoryProvider);
  }

  // Performs only the constructor step; the returned presenter has none of the field injections
  // applied.
  public static InfoContainerPresenter newInstance(InfoMainContract.InfoContainerView view) {
    return new InfoContainerPresenter(view);
  }
}
