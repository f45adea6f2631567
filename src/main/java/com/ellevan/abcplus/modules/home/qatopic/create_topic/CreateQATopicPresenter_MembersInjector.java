/*
 * Fills the injectable members of a CreateQATopicPresenter that was already constructed elsewhere.
 * It repeats the three steps of CreateQATopicPresenter_Factory.get and never touches the view.
 * Providers are read on each injectMembers call, so injecting the same instance twice replaces the
 * application and repository with whatever the providers return at that time.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class CreateQATopicPresenter_MembersInjector implements MembersInjector<CreateQATopicPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public CreateQATopicPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<CreateQATopicPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new CreateQATopicPresenter_MembersInjector(applicationProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(CreateQATopicPresenter instance) {
    // The application comes first because setup is ordered right after it; reordering these calls
    // changes what the presenter holds when setup runs.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // method injection on the presenter, no dependency passed
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
  }
}
