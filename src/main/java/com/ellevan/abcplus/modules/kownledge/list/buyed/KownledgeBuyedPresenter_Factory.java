/*
 * Builds a KownledgeBuyedPresenter: get() constructs it with the view, then sets the base class
 * members and the presenter's repository from the four stored providers. Each get() makes a new
 * presenter, so sharing depends on the caller's wrapper.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeBuyedPresenter_Factory implements Factory<KownledgeBuyedPresenter> {
  public final Provider<KownledgeBuyedContract.View> view;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<KownledgeRepository> kownledgeRepository;

  public KownledgeBuyedPresenter_Factory(
      Provider<KownledgeBuyedContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.kownledgeRepository = kownledgeRepository;
  }

  @Override
  public KownledgeBuyedPresenter get() {
    // Base class members come first: application, then the setup method, then the base repository,
    // and only then this presenter's repository, which is still unset while setup runs.
    KownledgeBuyedPresenter instance = newInstance(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    KownledgeBuyedPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepository.get());
    return instance;
  }

  public static KownledgeBuyedPresenter_Factory create(
      Provider<KownledgeBuyedContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository) {
    return new KownledgeBuyedPresenter_Factory(view, application, baseDynamicRepository, kownledgeRepository);
  }

  /**
   * Only the view is a constructor argument; every other member is assigned after construction.
   */
  public static KownledgeBuyedPresenter newInstance(KownledgeBuyedContract.View view) {
    return new KownledgeBuyedPresenter(view);
  }
}
