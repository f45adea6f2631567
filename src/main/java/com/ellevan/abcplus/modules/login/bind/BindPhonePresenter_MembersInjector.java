/*
 * Fills the injectable fields of a BindPhonePresenter that is already constructed: injectMembers
 * goes from BasePresenter's context and method injection, through AppBasePresenter's repository,
 * to this class's VertifyCodeRepository field. The static injectVertifyCodeRepository sets only
 * that last field, and BindPhonePresenter_Factory and DaggerBindPhoneComponent both call it, so
 * neither needs a MembersInjector object.
 */
package com.ellevan.abcplus.modules.login.bind;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.VertifyCodeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class BindPhonePresenter_MembersInjector implements MembersInjector<BindPhonePresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<VertifyCodeRepository> vertifyCodeRepositoryProvider;

  public BindPhonePresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<VertifyCodeRepository> vertifyCodeRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.vertifyCodeRepositoryProvider = vertifyCodeRepositoryProvider;
  }

  public static MembersInjector<BindPhonePresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<VertifyCodeRepository> vertifyCodeRepositoryProvider) {
    return new BindPhonePresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, vertifyCodeRepositoryProvider);
  }

  @Override
  public void injectMembers(BindPhonePresenter instance) {
    // Base class members come first and the subclass field last, matching
    // BindPhonePresenter_Factory.get, so both routes leave the presenter in the same state.
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Each call asks the provider again; whether that gives a shared or a new repository depends
    // on the provider passed to create.
    injectVertifyCodeRepository(instance, vertifyCodeRepositoryProvider.get());
  }

  /**
   * The field is written directly, so mVertifyCodeRepository must stay accessible from this
   * package under this name; the annotation records which field the method writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.login.bind.BindPhonePresenter.mVertifyCodeRepository")
  public static void injectVertifyCodeRepository(BindPhonePresenter instance,
      VertifyCodeRepository vertifyCodeRepository) {
    instance.mVertifyCodeRepository = vertifyCodeRepository;
  }
}
