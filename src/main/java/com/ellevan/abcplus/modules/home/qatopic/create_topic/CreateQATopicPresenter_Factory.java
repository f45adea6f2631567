/*
 * Builds a new CreateQATopicPresenter on every get(). The view goes into the constructor, and then
 * the application, a setup call and the repository are applied in that fixed order. Each
 * dependency is pulled from its provider on each call, so this class caches nothing.
 * DaggerCreateQATopicComponent does not use this class's get(); it calls only the static
 * newInstance.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CreateQATopicPresenter_Factory implements Factory<CreateQATopicPresenter> {
  public final Provider<CreateQATopicContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public CreateQATopicPresenter_Factory(Provider<CreateQATopicContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CreateQATopicPresenter get() {
    CreateQATopicPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // method injection on the presenter, no dependency passed
    BasePresenter_MembersInjector.injectSetup(instance);
    // The repository is set after setup, so this field is still unset while the setup call runs.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static CreateQATopicPresenter_Factory create(
      Provider<CreateQATopicContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new CreateQATopicPresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  /**
   * Constructor-only path: the returned presenter has no application or repository until an
   * injector fills them.
   */
  public static CreateQATopicPresenter newInstance(CreateQATopicContract.View view) {
    return new CreateQATopicPresenter(view);
  }
}
