/*
 * Fills the injectable fields of an InfoListPresenter that already exists, using four providers.
 * injectMembers handles inherited members first, through BasePresenter's injector (the
 * Application, then a setup call) and AppBasePresenter's injector (the base dynamic repository),
 * then this class's two fields. The static setters are also called directly by
 * InfoListPresenter_Factory after it constructs a presenter. No view provider is held, since the
 * view is a constructor argument and not a field.
 */
package com.ellevan.abcplus.modules.infomation.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.InfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class InfoListPresenter_MembersInjector implements MembersInjector<InfoListPresenter> {
  /**
   * Supplies the Application passed to BasePresenter's injectApplication; the name does not match
   * the type it carries.
   */
  public final Provider<Application> mContextProvider;

  public final Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider;

  public final Provider<InfoRepository> mInfoRepositoryProvider;

  public final Provider<AllAdvertListBeanGreenDaoImpl> mAllAdvertListBeanGreenDaoProvider;

  public InfoListPresenter_MembersInjector(Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider,
      Provider<InfoRepository> mInfoRepositoryProvider,
      Provider<AllAdvertListBeanGreenDaoImpl> mAllAdvertListBeanGreenDaoProvider) {
    this.mContextProvider = mContextProvider;
    this.mBaseDynamicRepositoryProvider = mBaseDynamicRepositoryProvider;
    this.mInfoRepositoryProvider = mInfoRepositoryProvider;
    this.mAllAdvertListBeanGreenDaoProvider = mAllAdvertListBeanGreenDaoProvider;
  }

  public static MembersInjector<InfoListPresenter> create(Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider,
      Provider<InfoRepository> mInfoRepositoryProvider,
      Provider<AllAdvertListBeanGreenDaoImpl> mAllAdvertListBeanGreenDaoProvider) {
    return new InfoListPresenter_MembersInjector(mContextProvider, mBaseDynamicRepositoryProvider, mInfoRepositoryProvider, mAllAdvertListBeanGreenDaoProvider);
  }

  @Override
  public void injectMembers(InfoListPresenter instance) {
    // Each provider's get is called once per injectMembers call, in this order. injectSetup must
    // stay between the Application and the repositories, matching the factory's order.
    BasePresenter_MembersInjector.injectApplication(instance, mContextProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, mBaseDynamicRepositoryProvider.get());
    injectInfoRepository(instance, mInfoRepositoryProvider.get());
    injectAllAdvertListBeanGreenDao(instance, mAllAdvertListBeanGreenDaoProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.infomation.list.InfoListPresenter.mInfoRepository")
  public static void injectInfoRepository(InfoListPresenter instance, InfoRepository mInfoRepository) {
    instance.mInfoRepository = mInfoRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.infomation.list.InfoListPresenter.mAllAdvertListBeanGreenDao")
  public static void injectAllAdvertListBeanGreenDao(InfoListPresenter instance, AllAdvertListBeanGreenDaoImpl mAllAdvertListBeanGreenDao) {
    instance.mAllAdvertListBeanGreenDao = mAllAdvertListBeanGreenDao;
  }
}
