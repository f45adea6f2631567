/*
 * Dagger members injector for GroupManagerPresenter: it fills an already constructed presenter
 * with Application, method injection, the dynamic repository and the group manager repository. The
 * last field is written by a static setter that the component calls directly.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.GroupManagerRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GroupManagerPresenter_MembersInjector implements MembersInjector<GroupManagerPresenter> {
  /**
   * The providers are kept unresolved; each injectMembers call pulls a new value from each one.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<GroupManagerRepository> groupManagerRepositoryProvider;

  public GroupManagerPresenter_MembersInjector(Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<GroupManagerRepository> groupManagerRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.groupManagerRepositoryProvider = groupManagerRepositoryProvider;
  }

  /**
   * Returns the interface type, so callers depend only on MembersInjector.
   */
  public static MembersInjector<GroupManagerPresenter> create(Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider, Provider<GroupManagerRepository> groupManagerRepositoryProvider) {
    return new GroupManagerPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, groupManagerRepositoryProvider);
  }

  @Override
  public void injectMembers(GroupManagerPresenter instance) {
    // Base presenter fields first, then app-level ones, then this class's own field; this matches
    // the order used by the component and the factory.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectGroupManagerRepository(instance, groupManagerRepositoryProvider.get());
  }

  /**
   * The annotation names the field that the static setter below writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.chat.edit.manager.GroupManagerPresenter.mGroupManagerRepository")
  public static void injectGroupManagerRepository(GroupManagerPresenter instance, GroupManagerRepository groupManagerRepository) {
    // A direct field write, so mGroupManagerRepository must stay accessible to this same-package
    // class. A null argument is stored as is.
    instance.mGroupManagerRepository = groupManagerRepository;
  }
}
