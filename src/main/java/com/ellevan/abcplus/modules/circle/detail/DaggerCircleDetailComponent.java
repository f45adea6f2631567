/*
 * Builds the object graph for the circle detail screen. The Builder collects a presenter module
 * and an AppComponent, build() checks that both are set, and inject() gives the activity a fully
 * wired CircleDetailPresenter. No getter caches anything, so each call makes a fresh repository or
 * GreenDao wrapper from the Application or service manager that the AppComponent supplies. The
 * presenter is created through its constructor with the view from the module, a DAO and three
 * repositories. Its base-class fields are then set with the application, setup and a dynamic
 * repository.
 */
package com.ellevan.abcplus.modules.circle.detail;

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
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.AuthRepository_Factory;
import com.ellevan.abcplus.data.source.repository.AuthRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_MembersInjector;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class DaggerCircleDetailComponent implements CircleDetailComponent {
  // Supplies the contract view for the presenter. It is set once, from the Builder, and only read
  // afterwards.
  public final CircleDetailPresenterModule circleDetailPresenterModule;

  // Parent graph that provides the Application and service manager. Every getter asks it again on
  // each call, so its providers run once per object built here.
  public final AppComponent appComponent;

  private DaggerCircleDetailComponent(CircleDetailPresenterModule circleDetailPresenterModuleParam, AppComponent appComponentParam) {
    this.circleDetailPresenterModule = circleDetailPresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  private UserTagBeanGreenDaoImpl getUserTagBeanGreenDaoImpl() {
    // checkNotNullFromComponent throws NullPointerException when the parent returns null for
    // Application. A misconfigured parent therefore fails while the DAO is being built, not later
    // when it is used.
    return new UserTagBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private AuthRepository getAuthRepository() {
    // Two steps: the constructor takes the service manager, then injectAuthRepository assigns the
    // Application and thirteen DAO fields.
    return injectAuthRepository(AuthRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

  private BaseCircleRepository getBaseCircleRepository() {
    return new BaseCircleRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BaseDynamicRepository getBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static Builder builder() {
    return new Builder();
  }

  private CircleListBeanGreenDaoImpl getCircleListBeanGreenDaoImpl() {
    return new CircleListBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private CommentedBeanGreenDaoImpl getCommentedBeanGreenDaoImpl() {
    return new CommentedBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DigedBeanGreenDaoImpl getDigedBeanGreenDaoImpl() {
    return new DigedBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicCommentBeanGreenDaoImpl getDynamicCommentBeanGreenDaoImpl() {
    return new DynamicCommentBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicDetailBeanGreenDaoImpl getDynamicDetailBeanGreenDaoImpl() {
    return new DynamicDetailBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicToolBeanGreenDaoImpl getDynamicToolBeanGreenDaoImpl() {
    return new DynamicToolBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private FeedTypeGreenDaoImpl getFeedTypeGreenDaoImpl() {
    return new FeedTypeGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private HotExcluedIdGreenDaoImpl getHotExcluedIdGreenDaoImpl() {
    return new HotExcluedIdGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  // Each call below builds a new DAO, so one AuthRepository receives thirteen distinct DAO
  // objects, and a second AuthRepository gets its own separate set.
  private AuthRepository injectAuthRepository(AuthRepository instance) {
    AuthRepository_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    AuthRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, getUserInfoBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicDetailBeanGreenDao(instance, getDynamicDetailBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectTopDynamicBeanGreenDao(instance, getTopDynamicBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicToolBeanGreenDao(instance, getDynamicToolBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicCommentBeanGreenDao(instance, getDynamicCommentBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectHotExcluedIdGreenDao(instance, getHotExcluedIdGreenDaoImpl());
    AuthRepository_MembersInjector.injectFeedTypeGreenDao(instance, getFeedTypeGreenDaoImpl());
    AuthRepository_MembersInjector.injectDigedBeanGreenDao(instance, getDigedBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectCommentedBeanGreenDao(instance, getCommentedBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectSystemConversationBeanGreenDao(instance, getSystemConversationBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectRechargeSuccessBeanGreenDao(instance, getRechargeSuccessBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectCircleListBeanGreenDao(instance, getCircleListBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectUserTagBeanGreenDao(instance, getUserTagBeanGreenDaoImpl());
    return instance;
  }

  private RechargeSuccessBeanGreenDaoImpl getRechargeSuccessBeanGreenDaoImpl() {
    return new RechargeSuccessBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private SendDynamicDataBeanV2GreenDaoImpl getSendDynamicDataBeanV2GreenDaoImpl() {
    return new SendDynamicDataBeanV2GreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private SystemConversationBeanGreenDaoImpl getSystemConversationBeanGreenDaoImpl() {
    return new SystemConversationBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private TopDynamicBeanGreenDaoImpl getTopDynamicBeanGreenDaoImpl() {
    return new TopDynamicBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private UserInfoBeanGreenDaoImpl getUserInfoBeanGreenDaoImpl() {
    return new UserInfoBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  // UserInfoRepository gets its AuthRepository as a field, so building one UserInfoRepository also
  // builds a whole AuthRepository with all its DAOs.
  private UserInfoRepository injectUserInfoRepository(UserInfoRepository instance) {
    UserInfoRepository_MembersInjector.injectAuthRepository(instance, getAuthRepository());
    return instance;
  }

  private UserInfoRepository getUserInfoRepository() {
    return injectUserInfoRepository(UserInfoRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

  public final BaseRewardRepository getBaseRewardRepository() {
    // Chain: BaseRewardRepository needs UserInfoRepository, which needs AuthRepository and its
    // thirteen DAOs. One call therefore creates sixteen new objects.
    return new BaseRewardRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()), getUserInfoRepository());
  }

  public final CircleDetailPresenter getCircleDetailPresenter() {
    // Arguments follow the presenter constructor's order: view, send-dynamic DAO, circle
    // repository, reward repository, comment repository. Swapping two of the same type would still
    // compile.
    return injectCircleDetailPresenter(CircleDetailPresenter_Factory.newInstance(CircleDetailPresenterModule_ProvideTopicDetailContractViewFactory.provideView(circleDetailPresenterModule), getSendDynamicDataBeanV2GreenDaoImpl(), getBaseCircleRepository(), getBaseRewardRepository(), getCommentRepository()));
  }

  public final CommentRepository getCommentRepository() {
    return new CommentRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  @Override
  public void inject(CircleDetailActivity circleDetailActivity) {
    // Delegates to a method that also returns the instance, so the same wiring can be reused where
    // a return value is wanted.
    injectCircleDetailActivity(circleDetailActivity);
  }

  public final CircleDetailActivity injectCircleDetailActivity(CircleDetailActivity instance) {
    // A new presenter is built on each injection. Injecting the same activity twice replaces its
    // presenter with a different instance.
    BaseActivity_MembersInjector.injectPresenter(instance, getCircleDetailPresenter());
    return instance;
  }

  public final CircleDetailPresenter injectCircleDetailPresenter(CircleDetailPresenter instance) {
    // Order matters. The application field is set before injectSetup runs, so setup can see it,
    // but the dynamic repository is assigned only after setup.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, getBaseDynamicRepository());
    return instance;
  }

  // Holds the two required inputs. Setters can be called in any order and repeated; the last value
  // wins.
  public static final class Builder {
    public CircleDetailPresenterModule circleDetailPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * @deprecated The module instance is not used by this component.
     */
    @Deprecated
    public Builder shareModule(ShareModule shareModule) {
      Preconditions.checkNotNull(shareModule);
      return this;
    }

    public Builder circleDetailPresenterModule(
        CircleDetailPresenterModule circleDetailPresenterModuleParam) {
      // A null module is rejected here with NullPointerException, so the error points at this call
      // instead of at build().
      this.circleDetailPresenterModule = Preconditions.checkNotNull(circleDetailPresenterModuleParam);
      return this;
    }

    public Builder appComponent(AppComponent appComponentParam) {
      this.appComponent = Preconditions.checkNotNull(appComponentParam);
      return this;
    }

    public CircleDetailComponent build() {
      // Throws IllegalStateException that names the missing class if either setter was never
      // called. ShareModule is not part of this check.
      Preconditions.checkBuilderRequirement(circleDetailPresenterModule, CircleDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCircleDetailComponent(circleDetailPresenterModule, appComponent);
    }
  }
}
