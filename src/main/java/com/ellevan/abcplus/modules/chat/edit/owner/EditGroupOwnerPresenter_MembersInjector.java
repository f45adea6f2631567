/*
 * Fills the injected fields of an EditGroupOwnerPresenter that is already constructed, in the same
 * order the factory uses: the application, the setup step, the dynamic repository, then
 * mEditGroupOwnerRepository. The static inject method sets that last field directly, and the
 * factory calls it too, so both construction paths write the field the same way.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.EditGroupOwnerRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class EditGroupOwnerPresenter_MembersInjector implements MembersInjector<EditGroupOwnerPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<EditGroupOwnerRepository> editGroupOwnerRepositoryProvider;

  public EditGroupOwnerPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<EditGroupOwnerRepository> editGroupOwnerRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.editGroupOwnerRepositoryProvider = editGroupOwnerRepositoryProvider;
  }

  /**
   * Wraps the three providers; no value is fetched until injectMembers runs.
   */
  public static MembersInjector<EditGroupOwnerPresenter> create(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<EditGroupOwnerRepository> editGroupOwnerRepositoryProvider) {
    return new EditGroupOwnerPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, editGroupOwnerRepositoryProvider);
  }

  @Override
  public void injectMembers(EditGroupOwnerPresenter instance) {
    // Base-class members come first, so the setup step sees the application but neither repository
    // yet.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Each injectMembers call reads the provider again and replaces whatever repository the field
    // held.
    injectEditGroupOwnerRepository(instance, editGroupOwnerRepositoryProvider.get());
  }

  /**
   * The annotation names the presenter field this setter fills; the setter itself is a plain write
   * to that public field.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerPresenter.mEditGroupOwnerRepository")
  public static void injectEditGroupOwnerRepository(EditGroupOwnerPresenter instance,
      EditGroupOwnerRepository editGroupOwnerRepository) {
    instance.mEditGroupOwnerRepository = editGroupOwnerRepository;
  }
}
