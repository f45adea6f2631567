/*
 * Wires the personal-center screen's object graph. The builder collects a presenter module holding
 * the view, a share module and the app-wide AppComponent, and the private constructor turns them
 * into a chain of providers. AppComponent supplies the Application and ServiceManager through
 * small adapter providers. The remote repositories are built from ServiceManager, the local data
 * store from Application, and the share policy from the share module. All of these feed one
 * presenter provider that is cached per component, and inject() writes that presenter into a
 * fragment through the fragment's members injector.
 */
package com.ellevan.abcplus.modules.personal_center;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.baseproject.impl.share.ShareModule_ProvideSharePolicyFactory;
import com.evratix.baseproject.share.SharePolicy;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Instances exist only through builder().build(), so every provider field is set before any inject
 * call can run.
 */
@DaggerGenerated
public final class DaggerPersonalCenterPresenterComponent implements PersonalCenterPresenterComponent {
  public Provider<PersonalCenterContract.View> view;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<UpLoadRepository> upLoadRepository;

  public Provider<BaseCircleRepository> baseCircleRepository;

  public Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBean;

  public Provider<CommentRepository> commentRepository;

  public Provider<SharePolicy> sharePolicy;

  /**
   * Wrapped in DoubleCheck, so the first get() builds the presenter and every later get() on this
   * component returns that same instance, even across several injected fragments.
   */
  public Provider<PersonalCenterPresenter> presenter;

  private DaggerPersonalCenterPresenterComponent(PersonalCenterPresenterModule presenterModuleParam,
      ShareModule shareModuleParam, AppComponent appComponentParam) {

    initialize(presenterModuleParam, shareModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns providers in dependency order: each factory receives the field values assigned above
   * it. Moving a line below one of its consumers would hand that consumer a null provider.
   */
  public final void initialize(final PersonalCenterPresenterModule presenterModuleParam,
      final ShareModule shareModuleParam, final AppComponent appComponentParam) {

    this.view = PersonalCenterPresenterModule_ProvidePersonalCenterContractViewFactory.create(presenterModuleParam);

    // These adapters forward to AppComponent on every get() and cache nothing, so each request
    // reaches the parent component.
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);

    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);

    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);

    this.upLoadRepository = UpLoadRepository_Factory.create(serviceManager);

    this.baseCircleRepository = BaseCircleRepository_Factory.create(serviceManager);

    // The local data store depends only on Application, unlike the repositories above, which take
    // ServiceManager.
    this.sendDynamicDataBean = SendDynamicDataBeanV2GreenDaoImpl_Factory.create(application);

    this.commentRepository = CommentRepository_Factory.create(serviceManager);

    this.sharePolicy = ShareModule_ProvideSharePolicyFactory.create(shareModuleParam);

    // The presenter factory has two BaseCircleRepository slots, one for the topic field and one
    // for the circle field; here both receive the same provider.
    this.presenter = DoubleCheck.provider(PersonalCenterPresenter_Factory.create(view, application, baseDynamicRepository, upLoadRepository, baseCircleRepository, sendDynamicDataBean, commentRepository, baseCircleRepository, sharePolicy));

  }

  @Override
  public void inject(PersonalCenterFragment personalCenterFragment) {
    injectPersonalCenterFragment(personalCenterFragment);
  }

  /**
   * Calls presenter.get() at injection time, so the first injected fragment triggers construction
   * of the presenter and all its dependencies.
   */
  public final PersonalCenterFragment injectPersonalCenterFragment(PersonalCenterFragment instance) {
    PersonalCenterFragment_MembersInjector.injectMPersonalCenterPresenter(instance, presenter.get());
    return instance;
  }

  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // Throws NullPointerException if AppComponent returns null, instead of letting null reach a
      // repository or the presenter.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }

  public static final class Builder {
    public PersonalCenterPresenterModule presenterModule;

    public ShareModule shareModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder shareModule(ShareModule shareModule) {
      this.shareModule = Preconditions.checkNotNull(shareModule);
      return this;
    }

    public Builder presenterModule(PersonalCenterPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * All three inputs are required: a missing one makes checkBuilderRequirement throw
     * IllegalStateException, and the setters already reject null with NullPointerException.
     */
    public PersonalCenterPresenterComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, PersonalCenterPresenterModule.class);
      Preconditions.checkBuilderRequirement(shareModule, ShareModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerPersonalCenterPresenterComponent(presenterModule, shareModule, appComponent);
    }
  }
}
