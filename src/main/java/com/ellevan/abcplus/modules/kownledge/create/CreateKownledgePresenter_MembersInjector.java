/*
 * Fills the dependency fields of an already built CreateKownledgePresenter: first the two
 * base-presenter members, then the base dynamic repository, then this presenter's own upload
 * repository, category DAO and knowledge repository. It holds one Provider per dependency and
 * calls get() on each once per injectMembers call, so whether instances are shared depends wholly
 * on the providers passed in. The static inject methods write the fields directly, so the
 * component can reuse them without creating this injector.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.KownledgeCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CreateKownledgePresenter_MembersInjector implements MembersInjector<CreateKownledgePresenter> {
  /**
   * Supplies the Application handed to the base presenter; it is read before any repository field
   * is set.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<KownledgeCategoriesBeanGreenDaoImpl> kownledgeCategoriesBeanGreenDaoProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  /**
   * Stores the five providers as given, with no null checks, so a null provider only fails later
   * when injectMembers calls get() on it.
   */
  public CreateKownledgePresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<KownledgeCategoriesBeanGreenDaoImpl> kownledgeCategoriesBeanGreenDaoProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.kownledgeCategoriesBeanGreenDaoProvider = kownledgeCategoriesBeanGreenDaoProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  /**
   * Static entry point that only forwards to the constructor; the order of arguments must match
   * the constructor exactly, since several of them share the Provider type shape.
   */
  public static MembersInjector<CreateKownledgePresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<KownledgeCategoriesBeanGreenDaoImpl> kownledgeCategoriesBeanGreenDaoProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new CreateKownledgePresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, upLoadRepositoryProvider, kownledgeCategoriesBeanGreenDaoProvider, kownledgeRepositoryProvider);
  }

  /**
   * Sets members from the most general class down: base presenter first, then the app base
   * presenter, then this class. That order lets later steps rely on the base fields already being
   * present.
   */
  @Override
  public void injectMembers(CreateKownledgePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Takes no dependency; it runs after the application is set, so any base-class setup it does
    // can already see that application.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMUpLoadRepository(instance, upLoadRepositoryProvider.get());
    injectMKownledgeCategoriesBeanGreenDao(instance, kownledgeCategoriesBeanGreenDaoProvider.get());
    injectMKownledgeRepository(instance, kownledgeRepositoryProvider.get());
  }

  /**
   * The annotation string names the target field; if mUpLoadRepository is renamed or moved, this
   * string and the assignment below must change with it.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.create.CreateKownledgePresenter.mUpLoadRepository")
  public static void injectMUpLoadRepository(CreateKownledgePresenter instance,
      UpLoadRepository mUpLoadRepository) {
    // A direct field write, so the field cannot be private in CreateKownledgePresenter; it simply
    // overwrites any earlier value.
    instance.mUpLoadRepository = mUpLoadRepository;
  }

  /**
   * Same contract for mKownledgeCategoriesBeanGreenDao: the string must name the real field, or
   * the mapping to that field breaks.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.create.CreateKownledgePresenter.mKownledgeCategoriesBeanGreenDao")
  public static void injectMKownledgeCategoriesBeanGreenDao(CreateKownledgePresenter instance,
      KownledgeCategoriesBeanGreenDaoImpl mKownledgeCategoriesBeanGreenDao) {
    instance.mKownledgeCategoriesBeanGreenDao = mKownledgeCategoriesBeanGreenDao;
  }

  /**
   * Same contract for mKownledgeRepository, the last of the three fields set by injectMembers.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.create.CreateKownledgePresenter.mKownledgeRepository")
  public static void injectMKownledgeRepository(CreateKownledgePresenter instance,
      KownledgeRepository mKownledgeRepository) {
    instance.mKownledgeRepository = mKownledgeRepository;
  }
}
