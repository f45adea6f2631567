/*
 * Fills the injectable members of a TSEditorPresenter that already exists, in the same order the
 * factory uses: Application, then the setup call, then BaseDynamicRepository, then
 * UpLoadRepository. create() only stores the three providers. Nothing is read from them until
 * injectMembers runs, and each run calls get() on all three again.
 */
package com.ellevan.abcplus.modules.editor;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class TSEditorPresenter_MembersInjector implements MembersInjector<TSEditorPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public TSEditorPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  public static MembersInjector<TSEditorPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new TSEditorPresenter_MembersInjector(
        applicationProvider, baseDynamicRepositoryProvider, upLoadRepositoryProvider);
  }

  @Override
  public void injectMembers(TSEditorPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup sits between the Application and the repositories, so it sees the Application but
    // neither repository yet.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
  }

  /**
   * Static so TSEditorPresenter_Factory can reuse this single assignment. It overwrites any
   * earlier value, including with null if null is passed in.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.editor.TSEditorPresenter.mUpLoadRepository")
  public static void injectUpLoadRepository(TSEditorPresenter instance,
      UpLoadRepository mUpLoadRepository) {
    instance.mUpLoadRepository = mUpLoadRepository;
  }
}
