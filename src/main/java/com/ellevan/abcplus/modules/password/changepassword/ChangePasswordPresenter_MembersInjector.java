/*
 * Fills the injectable fields of a ChangePasswordPresenter that is already constructed, using
 * three providers. injectMembers sets the context, runs BasePresenter's method injection, sets
 * AppBasePresenter's repository, and finally sets this class's PasswordRepository. The static
 * injectPasswordRepository sets only that last field and is also called by
 * ChangePasswordPresenter_Factory.get.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.PasswordRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ChangePasswordPresenter_MembersInjector implements MembersInjector<ChangePasswordPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<PasswordRepository> passwordRepositoryProvider;

  public ChangePasswordPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<PasswordRepository> passwordRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.passwordRepositoryProvider = passwordRepositoryProvider;
  }

  public static MembersInjector<ChangePasswordPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<PasswordRepository> passwordRepositoryProvider) {
    return new ChangePasswordPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, passwordRepositoryProvider);
  }

  @Override
  public void injectMembers(ChangePasswordPresenter instance) {
    // Base class members go first and the subclass field last, the same order
    // ChangePasswordPresenter_Factory.get uses.
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Each injectMembers call asks every provider again; whether the repository is shared depends
    // on the provider given to create.
    injectPasswordRepository(instance, passwordRepositoryProvider.get());
  }

  /**
   * The field is assigned directly, so mPasswordRepository must stay accessible from this package
   * under this name; the annotation names the field that this method writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.password.changepassword.ChangePasswordPresenter.mPasswordRepository")
  public static void injectPasswordRepository(ChangePasswordPresenter instance,
      PasswordRepository passwordRepository) {
    instance.mPasswordRepository = passwordRepository;
  }
}
