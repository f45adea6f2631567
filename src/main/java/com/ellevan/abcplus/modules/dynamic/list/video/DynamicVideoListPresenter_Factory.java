/*
 * Creates a new DynamicVideoListPresenter on every get(). It constructs the presenter from the
 * view, then sets its Application, calls injectMethods and sets its BaseDynamicRepository, drawing
 * each dependency from its Provider at that moment. The component stores this factory only inside
 * DoubleCheck.provider, so activities get the presenter through that wrapper.
 */
package com.ellevan.abcplus.modules.dynamic.list.video;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DynamicVideoListPresenter_Factory implements Factory<DynamicVideoListPresenter> {
  public final Provider<DynamicVideoListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public DynamicVideoListPresenter_Factory(Provider<DynamicVideoListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DynamicVideoListPresenter get() {
    // The view is the only constructor argument; the Application and repository are set by this
    // factory only after the constructor has returned.
    DynamicVideoListPresenter instance = newPresenter(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the Application is injected and before the repository, so moving it changes which
    // of those fields are already set when it runs.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static DynamicVideoListPresenter_Factory create(
      Provider<DynamicVideoListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new DynamicVideoListPresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  public static DynamicVideoListPresenter newPresenter(DynamicVideoListContract.View view) {
    return new DynamicVideoListPresenter(view);
  }
}
