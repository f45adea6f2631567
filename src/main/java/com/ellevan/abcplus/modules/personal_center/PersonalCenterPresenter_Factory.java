/*
 * Builds a PersonalCenterPresenter from nine providers. The view goes into the constructor, and
 * the remaining objects are then placed into fields of the presenter and its base classes through
 * the members injectors' static setters. The order is fixed: base presenter fields and its setup
 * step first, then the app-level dynamic repository, then the personal-center repositories and the
 * share policy. Each get() makes a new presenter and asks every provider once; caching is left to
 * the caller, such as the DoubleCheck wrapper in the component.
 */
package com.ellevan.abcplus.modules.personal_center;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class PersonalCenterPresenter_Factory implements Factory<PersonalCenterPresenter> {
  public final Provider<PersonalCenterContract.View> view;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<UpLoadRepository> upLoadRepository;

  /**
   * Feeds mBaseTopicRepository. It is kept apart from baseCircleRepository below even though both
   * have the same type, so a caller may pass one provider to both.
   */
  public final Provider<BaseCircleRepository> baseTopicRepository;

  public final Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBean;

  public final Provider<CommentRepository> commentRepository;

  public final Provider<BaseCircleRepository> baseCircleRepository;

  public final Provider<SharePolicy> sharePolicy;

  public PersonalCenterPresenter_Factory(Provider<PersonalCenterContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<UpLoadRepository> upLoadRepository,
      Provider<BaseCircleRepository> baseTopicRepository,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBean,
      Provider<CommentRepository> commentRepository,
      Provider<BaseCircleRepository> baseCircleRepository, Provider<SharePolicy> sharePolicy) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.upLoadRepository = upLoadRepository;
    this.baseTopicRepository = baseTopicRepository;
    this.sendDynamicDataBean = sendDynamicDataBean;
    this.commentRepository = commentRepository;
    this.baseCircleRepository = baseCircleRepository;
    this.sharePolicy = sharePolicy;
  }

  @Override
  public PersonalCenterPresenter get() {
    // Construction needs only the view. Every other dependency arrives after the constructor
    // returns, so the constructor cannot rely on them.
    PersonalCenterPresenter instance = newInstance(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // Runs after the application is injected and before any repository is set.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    PersonalCenterPresenter_MembersInjector.injectMIUploadRepository(instance, upLoadRepository.get());
    PersonalCenterPresenter_MembersInjector.injectMBaseTopicRepository(instance, baseTopicRepository.get());
    PersonalCenterPresenter_MembersInjector.injectMSendDynamicDataBeanV2GreenDao(instance, sendDynamicDataBean.get());
    PersonalCenterPresenter_MembersInjector.injectMCommentRepository(instance, commentRepository.get());
    PersonalCenterPresenter_MembersInjector.injectMBaseCircleRepository(instance, baseCircleRepository.get());
    PersonalCenterPresenter_MembersInjector.injectMSharePolicy(instance, sharePolicy.get());
    return instance;
  }

  public static PersonalCenterPresenter_Factory create(Provider<PersonalCenterContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<UpLoadRepository> upLoadRepository,
      Provider<BaseCircleRepository> baseTopicRepository,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBean,
      Provider<CommentRepository> commentRepository,
      Provider<BaseCircleRepository> baseCircleRepository, Provider<SharePolicy> sharePolicy) {
    return new PersonalCenterPresenter_Factory(view, application, baseDynamicRepository, upLoadRepository, baseTopicRepository, sendDynamicDataBean, commentRepository, baseCircleRepository, sharePolicy);
  }

  /**
   * Builds the presenter without field injection; a caller using only this gets a presenter whose
   * injected fields are unset.
   */
  public static PersonalCenterPresenter newInstance(PersonalCenterContract.View view) {
    return new PersonalCenterPresenter(view);
  }
}
