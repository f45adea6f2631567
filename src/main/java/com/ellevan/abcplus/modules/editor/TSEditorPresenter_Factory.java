/*
 * Builds a fully wired TSEditorPresenter from four providers. The view goes into the constructor,
 * then the Application, a setup call, BaseDynamicRepository and UpLoadRepository are set through
 * the members-injector helpers. Each get() creates a new presenter and calls get() on every
 * provider again. Keeping a single presenter is left to the DoubleCheck wrapper in the component.
 */
package com.ellevan.abcplus.modules.editor;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class TSEditorPresenter_Factory implements Factory<TSEditorPresenter> {
  public final Provider<TSEditorContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public TSEditorPresenter_Factory(
      Provider<TSEditorContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  @Override
  public TSEditorPresenter get() {
    // Construction comes first because the view is the only constructor argument, and the field
    // setters below need an existing instance.
    TSEditorPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup runs after the Application is set but before either repository. Whatever it does can
    // use the Application but finds both repository fields still unset, so moving this line
    // changes what setup sees.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    TSEditorPresenter_MembersInjector.injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    return instance;
  }

  public static TSEditorPresenter_Factory create(
      Provider<TSEditorContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new TSEditorPresenter_Factory(
        contractViewProvider,
        applicationProvider,
        baseDynamicRepositoryProvider,
        upLoadRepositoryProvider);
  }

  /**
   * Creates a bare presenter with only its view. None of the member injection happens here.
   */
  public static TSEditorPresenter newInstance(TSEditorContract.View rootView) {
    return new TSEditorPresenter(rootView);
  }
}
