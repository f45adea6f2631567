/*
 * Injects members into an InfoContainerPresenter that already exists. It applies the same steps,
 * in the same order, as the factory does after construction: Application, then the injected
 * method, then the dynamic repository, then the info repository. The static injectInfoRepository
 * is shared with the factory, so changing how that field is set changes both paths.
 */
package com.ellevan.abcplus.modules.infomation.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.InfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InfoContainerPresenter_MembersInjector implements MembersInjector<InfoContainerPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<InfoRepository> infoRepositoryProvider;

  public InfoContainerPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<InfoRepository> infoRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.infoRepositoryProvider = infoRepositoryProvider;
  }

  @Override
  public void injectMembers(InfoContainerPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    // Every call pulls values from the providers again, so injecting the same presenter twice
    // replaces the repositories it already holds if the providers return new objects.
    injectInfoRepository(instance, infoRepositoryProvider.get());
  }

  public static MembersInjector<InfoContainerPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<InfoRepository> infoRepositoryProvider) {
    return new InfoContainerPresenter_MembersInjector(applicationProvider, dynamicRepositoryProvider, infoRepositoryProvider);
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.infomation.container.InfoContainerPresenter.mInfoRepository")
  public static void injectInfoRepository(InfoContainerPresenter instance,
      InfoRepository infoRepository) {
    // Sets the field directly, which requires it to be reachable from this package.
    instance.infoRepository = infoRepository;
  }
}
