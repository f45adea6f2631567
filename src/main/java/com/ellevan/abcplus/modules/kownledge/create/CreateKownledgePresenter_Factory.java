/*
 * Builds CreateKownledgePresenter for Dagger. The constructor takes only the contract view, and
 * the other dependencies are set on the new instance afterwards. get creates the presenter, then
 * injects the Application and runs the base presenter's @Inject methods. It then sets the base
 * dynamic repository, and last the three fields CreateKownledgePresenter declares. Each provider
 * is asked again on every get, so whether instances are shared depends on the providers passed in.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import android.app.Application;
import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.KownledgeCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CreateKownledgePresenter_Factory implements Factory<CreateKownledgePresenter> {
  // One provider per dependency, in the order the constructor and create take them.
  public final Provider<CreateKownledgeContract.View> rootViewProvider;
  public final Provider<Application> applicationProvider;
  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
  public final Provider<UpLoadRepository> upLoadRepositoryProvider;
  public final Provider<KownledgeCategoriesBeanGreenDaoImpl> kownledgeCategoriesBeanGreenDaoProvider;
  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public CreateKownledgePresenter_Factory(Provider<CreateKownledgeContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<KownledgeCategoriesBeanGreenDaoImpl> kownledgeCategoriesBeanGreenDaoProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.rootViewProvider = rootViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.kownledgeCategoriesBeanGreenDaoProvider = kownledgeCategoriesBeanGreenDaoProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  @Override
  public CreateKownledgePresenter get() {
    // Only the view goes through the constructor, so the injected fields are still null while the
    // presenter's constructor runs.
    CreateKownledgePresenter instance = newInstance(rootViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // The base presenter's @Inject methods run after the Application is set but before any
    // repository is, so they cannot use those repositories.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The fields getCategories and createOrModifyKownledge depend on are set last; only when get
    // returns is the presenter ready to use.
    CreateKownledgePresenter_MembersInjector.injectMUpLoadRepository(instance, upLoadRepositoryProvider.get());
    CreateKownledgePresenter_MembersInjector.injectMKownledgeCategoriesBeanGreenDao(instance, kownledgeCategoriesBeanGreenDaoProvider.get());
    CreateKownledgePresenter_MembersInjector.injectMKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    return instance;
  }

  // Does the same as the constructor, as a static entry point taking the same six providers.
  public static CreateKownledgePresenter_Factory create(
      Provider<CreateKownledgeContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<KownledgeCategoriesBeanGreenDaoImpl> kownledgeCategoriesBeanGreenDaoProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new CreateKownledgePresenter_Factory(rootViewProvider, applicationProvider, baseDynamicRepositoryProvider, upLoadRepositoryProvider, kownledgeCategoriesBeanGreenDaoProvider, kownledgeRepositoryProvider);
  }

  // Builds the presenter with its view alone and performs no field injection.
  public static CreateKownledgePresenter newInstance(CreateKownledgeContract.View rootView) {
    return new CreateKownledgePresenter(rootView);
  }
}
