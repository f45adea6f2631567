/*
 * Fills the injected fields of an existing PersonalCenterPresenter from eight providers, the same
 * set the presenter factory uses minus the view. injectMembers runs the base-presenter steps
 * first, then the app-level repository, then this class's own setters.
 * PersonalCenterPresenter_Factory also calls the static setters directly, so they are the one
 * place where each field is written. No constructor call happens here, so the presenter must
 * already exist.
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

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class PersonalCenterPresenter_MembersInjector implements MembersInjector<PersonalCenterPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<UpLoadRepository> upLoadRepository;

  /**
   * Source for mBaseTopicRepository. It has the same type as baseCircleRepository and is told
   * apart only by its constructor position.
   */
  public final Provider<BaseCircleRepository> baseTopicRepository;

  public final Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBean;

  public final Provider<CommentRepository> commentRepository;

  public final Provider<BaseCircleRepository> baseCircleRepository;

  public final Provider<SharePolicy> sharePolicy;

  /**
   * Argument order must match create() and the factory. Swapping the two BaseCircleRepository
   * providers would still compile but would fill the topic and circle fields the wrong way round.
   */
  public PersonalCenterPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<UpLoadRepository> upLoadRepository,
      Provider<BaseCircleRepository> baseTopicRepository,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBean,
      Provider<CommentRepository> commentRepository,
      Provider<BaseCircleRepository> baseCircleRepository, Provider<SharePolicy> sharePolicy) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.upLoadRepository = upLoadRepository;
    this.baseTopicRepository = baseTopicRepository;
    this.sendDynamicDataBean = sendDynamicDataBean;
    this.commentRepository = commentRepository;
    this.baseCircleRepository = baseCircleRepository;
    this.sharePolicy = sharePolicy;
  }

  public static MembersInjector<PersonalCenterPresenter> create(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<UpLoadRepository> upLoadRepository,
      Provider<BaseCircleRepository> baseTopicRepository,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBean,
      Provider<CommentRepository> commentRepository,
      Provider<BaseCircleRepository> baseCircleRepository, Provider<SharePolicy> sharePolicy) {
    return new PersonalCenterPresenter_MembersInjector(application, baseDynamicRepository, upLoadRepository, baseTopicRepository, sendDynamicDataBean, commentRepository, baseCircleRepository, sharePolicy);
  }

  @Override
  public void injectMembers(PersonalCenterPresenter instance) {
    // Base-class injection comes first, so the application is in place before the setup step runs.
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // Passes only the instance, with no provided value.
    BasePresenter_MembersInjector.injectSetup(instance);
    // The dynamic repository belongs to the app-level base presenter, so its setter lives in that
    // class's injector.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    // Each provider is asked once per field at injection time, so a provider that builds a new
    // object on every get() gives each injected presenter fresh repositories.
    injectMIUploadRepository(instance, upLoadRepository.get());
    injectMBaseTopicRepository(instance, baseTopicRepository.get());
    injectMSendDynamicDataBeanV2GreenDao(instance, sendDynamicDataBean.get());
    injectMCommentRepository(instance, commentRepository.get());
    injectMBaseCircleRepository(instance, baseCircleRepository.get());
    injectMSharePolicy(instance, sharePolicy.get());
  }

  /**
   * The annotation records the exact field written, and the assignment needs that field to be
   * visible from this package.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.personal_center.PersonalCenterPresenter.mIUploadRepository")
  public static void injectMIUploadRepository(PersonalCenterPresenter instance,
      UpLoadRepository mIUploadRepository) {
    instance.mIUploadRepository = mIUploadRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.personal_center.PersonalCenterPresenter.mBaseTopicRepository")
  public static void injectMBaseTopicRepository(PersonalCenterPresenter instance,
      BaseCircleRepository mBaseTopicRepository) {
    instance.mBaseTopicRepository = mBaseTopicRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.personal_center.PersonalCenterPresenter.mSendDynamicDataBeanV2GreenDao")
  public static void injectMSendDynamicDataBeanV2GreenDao(PersonalCenterPresenter instance,
      SendDynamicDataBeanV2GreenDaoImpl mSendDynamicDataBeanV2GreenDao) {
    instance.mSendDynamicDataBeanV2GreenDao = mSendDynamicDataBeanV2GreenDao;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.personal_center.PersonalCenterPresenter.mCommentRepository")
  public static void injectMCommentRepository(PersonalCenterPresenter instance,
      CommentRepository mCommentRepository) {
    instance.mCommentRepository = mCommentRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.personal_center.PersonalCenterPresenter.mBaseCircleRepository")
  public static void injectMBaseCircleRepository(PersonalCenterPresenter instance,
      BaseCircleRepository mBaseCircleRepository) {
    instance.mBaseCircleRepository = mBaseCircleRepository;
  }

  /**
   * Last field written; after this the presenter holds every injected dependency.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.personal_center.PersonalCenterPresenter.mSharePolicy")
  public static void injectMSharePolicy(PersonalCenterPresenter instance, SharePolicy mSharePolicy) {
    instance.mSharePolicy = mSharePolicy;
  }
}
