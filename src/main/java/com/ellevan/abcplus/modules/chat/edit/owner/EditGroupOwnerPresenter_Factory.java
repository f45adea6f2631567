/*
 * Builds an EditGroupOwnerPresenter from four providers. The view goes to the constructor. The
 * application, the setup step, the shared dynamic repository and the owner-change repository are
 * then injected into the new instance. Each get() call reads every provider again and returns a
 * new presenter.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.EditGroupOwnerRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class EditGroupOwnerPresenter_Factory implements Factory<EditGroupOwnerPresenter> {
  public final Provider<EditGroupOwnerContract.View> rootViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<EditGroupOwnerRepository> editGroupOwnerRepositoryProvider;

  public EditGroupOwnerPresenter_Factory(Provider<EditGroupOwnerContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<EditGroupOwnerRepository> editGroupOwnerRepositoryProvider) {
    this.rootViewProvider = rootViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.editGroupOwnerRepositoryProvider = editGroupOwnerRepositoryProvider;
  }

  @Override
  public EditGroupOwnerPresenter get() {
    // Members are set base class first: the application, then the setup step, then the dynamic
    // repository, then the owner-change repository, so the setup step runs before either
    // repository is assigned.
    EditGroupOwnerPresenter instance = newInstance(rootViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    EditGroupOwnerPresenter_MembersInjector.injectEditGroupOwnerRepository(instance, editGroupOwnerRepositoryProvider.get());
    return instance;
  }

  /**
   * Keeps the providers unread; nothing is built until get() is called.
   */
  public static EditGroupOwnerPresenter_Factory create(Provider<EditGroupOwnerContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<EditGroupOwnerRepository> editGroupOwnerRepositoryProvider) {
    return new EditGroupOwnerPresenter_Factory(rootViewProvider, applicationProvider, baseDynamicRepositoryProvider, editGroupOwnerRepositoryProvider);
  }

  /**
   * Only the constructor runs here; the injected fields stay unset until the members injector
   * fills them.
   */
  public static EditGroupOwnerPresenter newInstance(EditGroupOwnerContract.View rootView) {
    return new EditGroupOwnerPresenter(rootView);
  }
}
