/*
 * Dagger members injector that fills an existing JoinedUserPresenter in the same order as its
 * factory: the BasePresenter application and setup, then the AppBasePresenter dynamic repository,
 * then the presenter's own circle repository. The static injectBaseCircleRepository is the only
 * step defined here; the other steps are delegated to the base classes' injectors.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class JoinedUserPresenter_MembersInjector implements MembersInjector<JoinedUserPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BaseCircleRepository> baseCircleRepositoryProvider;

  public JoinedUserPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BaseCircleRepository> baseCircleRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.baseCircleRepositoryProvider = baseCircleRepositoryProvider;
  }

  public static MembersInjector<JoinedUserPresenter> create(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BaseCircleRepository> baseCircleRepositoryProvider) {
    return new JoinedUserPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, baseCircleRepositoryProvider);
  }

  @Override
  public void injectMembers(JoinedUserPresenter instance) {
    // Each injectMembers call asks the providers again, so injecting the same presenter twice
    // overwrites its fields with whatever the providers return at that moment.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectBaseCircleRepository(instance, baseCircleRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.circle.detail.joined.JoinedUserPresenter.mBaseCircleRepository")
  public static void injectBaseCircleRepository(JoinedUserPresenter instance, BaseCircleRepository baseCircleRepository) {
    // The field is written directly, so mBaseCircleRepository has to stay reachable from this
    // package. Making it private would break this injector.
    instance.mBaseCircleRepository = baseCircleRepository;
  }
}
