/*
 * Wires the coins recharge screen. Built from an IntegrationRechargePresenterModule and the
 * app-wide AppComponent, it injects IntegrationRechargeActivity with a newly assembled
 * IntegrationRechargePresenter. The presenter is made from the module's contract view and then
 * given the Application, a BaseDynamicRepository, a BillRepository and a UserInfoRepository. The
 * UserInfoRepository in turn gets an AuthRepository, which gets the Application and thirteen
 * GreenDao helpers. Nothing is cached, so each inject call builds a new presenter and a new graph
 * below it.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.AuthRepository_Factory;
import com.ellevan.abcplus.data.source.repository.AuthRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_MembersInjector;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerIntegrationRechargeComponent implements IntegrationRechargeComponent {
    /**
     * Source of the Application and the ServiceManager. Every use goes through
     * checkNotNullFromComponent, which throws if AppComponent returns null.
     */
    public final AppComponent appComponent;

    /**
     * Supplies the contract view that each new presenter is built with.
     */
    public final IntegrationRechargePresenterModule presenterModule;

  /**
   * Private, so instances come only from Builder.build, which has already checked that both parts
   * are present.
   */
  private DaggerIntegrationRechargeComponent(IntegrationRechargePresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    this.presenterModule = presenterModuleParam;
  }

    /**
     * Entry point: set both parts on the Builder, then call build().
     */
    public static Builder builder() {
    return new Builder();
  }

    /**
     * Each DAO helper from here on builds a new instance from the Application on every call.
     * Nothing is shared, and each AuthRepository gets its own set.
     */
    private UserTagBeanGreenDaoImpl userTagBeanGreenDaoImpl(
      ) {
    return new UserTagBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private FeedTypeGreenDaoImpl feedTypeGreenDaoImpl() {
    return new FeedTypeGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private HotExcluedIdGreenDaoImpl hotExcluedIdGreenDaoImpl() {
    return new HotExcluedIdGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicCommentBeanGreenDaoImpl dynamicCommentBeanGreenDaoImpl(
      ) {
    return new DynamicCommentBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicToolBeanGreenDaoImpl dynamicToolBeanGreenDaoImpl(
      ) {
    return new DynamicToolBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private TopDynamicBeanGreenDaoImpl topDynamicBeanGreenDaoImpl(
      ) {
    return new TopDynamicBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDaoImpl(
      ) {
    return new DynamicDetailBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private UserInfoBeanGreenDaoImpl userInfoBeanGreenDaoImpl(
      ) {
    return new UserInfoBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private SystemConversationBeanGreenDaoImpl systemConversationBeanGreenDaoImpl(
      ) {
    return new SystemConversationBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private CircleListBeanGreenDaoImpl circleListBeanGreenDaoImpl() {
    return new CircleListBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private RechargeSuccessBeanGreenDaoImpl rechargeSuccessBeanGreenDaoImpl(
      ) {
    return new RechargeSuccessBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private CommentedBeanGreenDaoImpl commentedBeanGreenDaoImpl() {
    return new CommentedBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DigedBeanGreenDaoImpl digedBeanGreenDaoImpl() {
    return new DigedBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

    private AuthRepository authRepository() {
    // Built with the ServiceManager first; its Application and DAO fields are set only in the
    // second step, by injectAuthRepository.
    return injectAuthRepository(AuthRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

    private BillRepository billRepository() {
    // Built by its constructor alone; unlike AuthRepository and UserInfoRepository, it gets no
    // fields afterwards.
    return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BaseDynamicRepository baseDynamicRepository() {
    // Goes only into the presenter's AppBasePresenter field.
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

    public final IntegrationRechargePresenter integrationRechargePresenter() {
    // Builds the presenter from the module's view, then runs field injection. For example, two
    // inject calls give two presenters, each with its own repositories.
    return injectIntegrationRechargePresenter(IntegrationRechargePresenter_Factory.newInstance(IntegrationRechargePresenterModule_ProvideContractViewFactory.provideContractView(presenterModule)));
  }

  private UserInfoRepository userInfoRepository() {
    // Built with the ServiceManager, then given its AuthRepository by injectUserInfoRepository.
    return injectUserInfoRepository(UserInfoRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

    public final IntegrationRechargeActivity injectIntegrationRechargeActivity(IntegrationRechargeActivity instance) {
    // Sets the activity's presenter field. Calling inject twice replaces the first presenter with
    // a second.
    BaseActivity_MembersInjector.injectPresenter(instance, integrationRechargePresenter());
    return instance;
  }

    public final IntegrationRechargePresenter injectIntegrationRechargePresenter(IntegrationRechargePresenter instance) {
    // Base-class fields come first, so the Application is set before the setup method below and
    // before the presenter's own repositories.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    // Calls the presenter's injected setup method, which takes no arguments. At this point the
    // Application is set but BillRepository and UserInfoRepository are not yet assigned.
    BasePresenter_MembersInjector.injectSetupListeners(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository());
    // The presenter's own repositories are set last, each from a fresh helper call.
    IntegrationRechargePresenter_MembersInjector.injectBillRepository(instance, billRepository());
    IntegrationRechargePresenter_MembersInjector.injectUserInfoRepository(instance, userInfoRepository());
    return instance;
  }

  private UserInfoRepository injectUserInfoRepository(UserInfoRepository instance) {
    // Only this one field is filled here; the rest of the repository comes from its constructor.
    UserInfoRepository_MembersInjector.injectAuthRepository(instance, authRepository());
    return instance;
  }

    private AuthRepository injectAuthRepository(AuthRepository instance) {
    // Sets the Application, then thirteen new DAOs. None of these calls reads another's result.
    AuthRepository_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    AuthRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectTopDynamicBeanGreenDao(instance, topDynamicBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicToolBeanGreenDao(instance, dynamicToolBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicCommentBeanGreenDao(instance, dynamicCommentBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectHotExcluedIdGreenDao(instance, hotExcluedIdGreenDaoImpl());
    AuthRepository_MembersInjector.injectFeedTypeGreenDao(instance, feedTypeGreenDaoImpl());
    AuthRepository_MembersInjector.injectDigedBeanGreenDao(instance, digedBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectCommentedBeanGreenDao(instance, commentedBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectSystemConversationBeanGreenDao(instance, systemConversationBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectRechargeSuccessBeanGreenDao(instance, rechargeSuccessBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectCircleListBeanGreenDao(instance, circleListBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectUserTagBeanGreenDao(instance, userTagBeanGreenDaoImpl());
    return instance;
  }

    @Override
  public void inject(IntegrationRechargeActivity activity) {
    // Delegates to injectIntegrationRechargeActivity; the instance it returns is discarded here.
    injectIntegrationRechargeActivity(activity);
  }

    /**
     * Collects the two parts that the component needs; each setter rejects null immediately.
     */
    public static final class Builder {
    public IntegrationRechargePresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(IntegrationRechargePresenterModule presenterModule) {
      // checkNotNull throws at once when given null, so the error points at the setter and not at
      // build().
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

        public IntegrationRechargeComponent build() {
      // Throws an IllegalStateException naming the missing class if a setter was never called. For
      // example, build() without appComponent(...) fails on AppComponent.
      Preconditions.checkBuilderRequirement(presenterModule, IntegrationRechargePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      // Arguments are given in the constructor's order: the module first, then AppComponent.
      return new DaggerIntegrationRechargeComponent(presenterModule, appComponent);
    }
  }
}
