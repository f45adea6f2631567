/*
 * Builds the object graph that supplies the nearby-people list screen with its presenter. The
 * Builder collects a FindSomeOneNearbyListPresenterModule and an AppComponent and passes both to
 * initialize. initialize wires providers in dependency order: the module supplies the view, the
 * AppComponent supplies Application and ServiceManager, and from these come the local DAO
 * factories, then AuthRepository, UserInfoRepository and BaseDynamicRepository, and finally the
 * presenter. inject then writes the cached presenter into the fragment's field. No object is built
 * during wiring; instances are created the first time inject asks for the presenter.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.AuthRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "ProtectedMemberInImportedType"
})
public final class DaggerFindSomeOneNearbyListPresenterComponent implements FindSomeOneNearbyListPresenterComponent {
  // Each field holds a Provider, not an instance, so building the component creates nothing until
  // presenterProvider.get() runs.
  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoImpl;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoImpl;

  public Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanGreenDaoImpl;

  public Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoImpl;

  public Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoImpl;

  public Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdGreenDaoImpl;

  public Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoImpl;

  public Provider<DigedBeanGreenDaoImpl> digedBeanGreenDaoImpl;

  public Provider<CommentedBeanGreenDaoImpl> commentedBeanGreenDaoImpl;

  public Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanGreenDaoImpl;

  public Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanGreenDaoImpl;

  public Provider<CircleListBeanGreenDaoImpl> circleListBeanGreenDaoImpl;

  public Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoImpl;

  public Provider<AuthRepository> authRepository;

  public Provider<UserInfoRepository> userInfoRepository;

  public Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoImpl;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  // Comes from the module passed to the Builder, so the presenter receives the view that module
  // holds.
  public Provider<FindSomeOneNearbyListContract.View> provideViewProvider;

  public Provider<FindSomeOneNearbyListPresenter> presenterProvider;

  // Private, so instances come only from Builder.build, which has already rejected a missing
  // module or AppComponent.
  private DaggerFindSomeOneNearbyListPresenterComponent(
      FindSomeOneNearbyListPresenterModule findSomeOneNearbyListPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(findSomeOneNearbyListPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  // The order matters: each create call captures the Provider fields it is given at that moment,
  // so a field read before its assignment would be captured as null and fail only later, when the
  // presenter is first requested.
  @SuppressWarnings("unchecked")
  public final void initialize(
      final FindSomeOneNearbyListPresenterModule findSomeOneNearbyListPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.provideViewProvider = FindSomeOneNearbyListPresenterModule_ProvideViewFactory.create(findSomeOneNearbyListPresenterModuleParam);
    // The AppComponent is wrapped rather than queried here, so ServiceManager and Application are
    // looked up again on each get call.
    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    // All of these DAO factories depend only on Application, which is why application is assigned
    // before this block.
    this.userInfoBeanGreenDaoImpl = UserInfoBeanGreenDaoImpl_Factory.create(application);
    this.dynamicDetailBeanGreenDaoImpl = DynamicDetailBeanGreenDaoImpl_Factory.create(application);
    this.topDynamicBeanGreenDaoImpl = TopDynamicBeanGreenDaoImpl_Factory.create(application);
    this.dynamicToolBeanGreenDaoImpl = DynamicToolBeanGreenDaoImpl_Factory.create(application);
    this.dynamicCommentBeanGreenDaoImpl = DynamicCommentBeanGreenDaoImpl_Factory.create(application);
    this.hotExcluedIdGreenDaoImpl = HotExcluedIdGreenDaoImpl_Factory.create(application);
    this.feedTypeGreenDaoImpl = FeedTypeGreenDaoImpl_Factory.create(application);
    this.digedBeanGreenDaoImpl = DigedBeanGreenDaoImpl_Factory.create(application);
    this.commentedBeanGreenDaoImpl = CommentedBeanGreenDaoImpl_Factory.create(application);
    this.systemConversationBeanGreenDaoImpl = SystemConversationBeanGreenDaoImpl_Factory.create(application);
    this.rechargeSuccessBeanGreenDaoImpl = RechargeSuccessBeanGreenDaoImpl_Factory.create(application);
    this.circleListBeanGreenDaoImpl = CircleListBeanGreenDaoImpl_Factory.create(application);
    this.userTagBeanGreenDaoImpl = UserTagBeanGreenDaoImpl_Factory.create(application);
    // AuthRepository needs ServiceManager, Application and every DAO above, so this line must stay
    // after all of them have been assigned.
    this.authRepository = AuthRepository_Factory.create(serviceManager, application, userInfoBeanGreenDaoImpl, dynamicDetailBeanGreenDaoImpl, topDynamicBeanGreenDaoImpl, dynamicToolBeanGreenDaoImpl, dynamicCommentBeanGreenDaoImpl, hotExcluedIdGreenDaoImpl, feedTypeGreenDaoImpl, digedBeanGreenDaoImpl, commentedBeanGreenDaoImpl, systemConversationBeanGreenDaoImpl, rechargeSuccessBeanGreenDaoImpl, circleListBeanGreenDaoImpl, userTagBeanGreenDaoImpl);
    // Takes the authRepository provider, so it must follow the previous line.
    this.userInfoRepository = UserInfoRepository_Factory.create(serviceManager, authRepository);
    this.followFansBeanGreenDaoImpl = FollowFansBeanGreenDaoImpl_Factory.create(application);
    // Depends only on ServiceManager, so it could sit anywhere after serviceManager is assigned.
    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);
    // DoubleCheck caches the first presenter created, so every inject call on this component
    // receives the same presenter instance; the repository and DAO providers are not wrapped this
    // way here.
    this.presenterProvider = DoubleCheck.provider(FindSomeOneNearbyListPresenter_Factory.create(provideViewProvider, userInfoRepository, followFansBeanGreenDaoImpl, application, baseDynamicRepository));
  }

  @Override
  public void inject(FindSomeOneNearbyListFragment fragment) {
    // Delegates to injectFragment and discards the returned fragment.
    injectFragment(fragment);
  }

  public final FindSomeOneNearbyListFragment injectFragment(FindSomeOneNearbyListFragment instance) {
    // The get call here is what first builds the presenter and its whole dependency chain,
    // including the calls into the AppComponent.
    FindSomeOneNearbyListFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  // Adapts the AppComponent's Application accessor into a Provider so the DAO factories can depend
  // on it.
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // Throws a NullPointerException if the AppComponent returns null, so a missing Application
      // surfaces at presenter creation instead of inside a DAO.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  // Same adaptation for ServiceManager, which the repositories and the presenter's network calls
  // depend on.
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

  // Both setters must be called before build; their order does not matter.
  public static final class Builder {
    public FindSomeOneNearbyListPresenterModule findSomeOneNearbyListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder findSomeOneNearbyListPresenterModule(
        FindSomeOneNearbyListPresenterModule findSomeOneNearbyListPresenterModule) {
      // A null argument is rejected here with a NullPointerException rather than being stored.
      this.findSomeOneNearbyListPresenterModule = Preconditions.checkNotNull(findSomeOneNearbyListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Each checkBuilderRequirement throws an IllegalStateException naming the class whose setter
     * was never called.
     */
    public FindSomeOneNearbyListPresenterComponent build() {
      Preconditions.checkBuilderRequirement(findSomeOneNearbyListPresenterModule, FindSomeOneNearbyListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerFindSomeOneNearbyListPresenterComponent(findSomeOneNearbyListPresenterModule, appComponent);
    }
  }
}
