/*
 * Dagger factory for GroupManagerPresenter: it constructs the presenter from a view, then fills
 * the Application, the dynamic repository and the group manager repository through member
 * injectors. newInstance covers construction only. get() runs both steps, pulling a value from
 * each Provider on every call.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.GroupManagerRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class GroupManagerPresenter_Factory implements Factory<GroupManagerPresenter> {
  /**
   * The four providers are stored untouched and read only inside get().
   */
  public final Provider<GroupManagerContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<GroupManagerRepository> groupManagerRepositoryProvider;

  public GroupManagerPresenter_Factory(Provider<GroupManagerContract.View> viewProvider, Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<GroupManagerRepository> groupManagerRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.groupManagerRepositoryProvider = groupManagerRepositoryProvider;
  }

  public static GroupManagerPresenter_Factory create(Provider<GroupManagerContract.View> viewProvider, Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<GroupManagerRepository> groupManagerRepositoryProvider) {
    return new GroupManagerPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, groupManagerRepositoryProvider);
  }

  /**
   * Returns a presenter with only its view set. The component uses this together with its own
   * injectPresenter rather than calling get().
   */
  public static GroupManagerPresenter newInstance(GroupManagerContract.View view) {
    return new GroupManagerPresenter(view);
  }

  @Override
  public GroupManagerPresenter get() {
    // The constructor runs first so the view is set before any field injection. The injection
    // steps then follow the same order as DaggerGroupManagerComponent.injectPresenter.
    GroupManagerPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs the presenter's method injection after Application is set and before the repository
    // fields are filled.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    GroupManagerPresenter_MembersInjector.injectGroupManagerRepository(instance, groupManagerRepositoryProvider.get());
    return instance;
  }
}
