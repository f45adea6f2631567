/*
 * Builds the objects for the search-someone screen. It takes an AppComponent and a
 * SearchSomeOnePresenterModule, builds a fully injected SearchSomeOnePresenter, and hands it to
 * either the activity or the SearchUserListFragment. The presenter is made from the module's view
 * plus a UserInfoRepository. That repository in turn gets an AuthRepository, which is filled with
 * the application and thirteen GreenDao implementations. Nothing is cached: every provide method
 * builds new objects on each call, so the activity and the fragment each get their own presenter,
 * repositories and DAOs. Both inputs must be set on the Builder before build(); after that they
 * are only read.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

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
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_MembersInjector;
import com.ellevan.abcplus.modules.search.typelist.SearchUserListFragment;
import com.ellevan.abcplus.modules.search.typelist.SearchUserListFragment_MembersInjector;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerSearchSomeOneComponent implements SearchSomeOneComponent {
  /**
   * Source of the Application and serviceManager() that every provider below reads from; assigned
   * once in the constructor.
   */
  public final AppComponent appComponent;

  /**
   * Supplies the view that is passed to each new presenter through
   * SearchSomeOnePresenterModule_ProvidesViewFactory.
   */
  public final SearchSomeOnePresenterModule searchSomeOnePresenterModule;

  /**
   * Private, so the only way to create a component is Builder.build(), which has already checked
   * that both arguments were set.
   */
  private DaggerSearchSomeOneComponent(SearchSomeOnePresenterModule searchSomeOnePresenterModuleParam, AppComponent appComponentParam) {
    this.searchSomeOnePresenterModule = searchSomeOnePresenterModuleParam;
    this.appComponent = appComponentParam;
  }

  private AuthRepository provideAuthRepository() {
    // Works in two steps: the factory creates the repository from the service manager, then
    // injectAuthRepository fills its fields. Each call returns a new instance.
    return injectAuthRepository(AuthRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

  private BaseDynamicRepository provideBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each DAO provider returns a new instance built from the application, so no two repositories
   * share a DAO object made here.
   */
  private CircleListBeanGreenDaoImpl provideCircleListBeanGreenDaoImpl() {
    return new CircleListBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private CommentedBeanGreenDaoImpl provideCommentedBeanGreenDaoImpl() {
    return new CommentedBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DigedBeanGreenDaoImpl provideDigedBeanGreenDaoImpl() {
    return new DigedBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicCommentBeanGreenDaoImpl provideDynamicCommentBeanGreenDaoImpl() {
    return new DynamicCommentBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicDetailBeanGreenDaoImpl provideDynamicDetailBeanGreenDaoImpl() {
    return new DynamicDetailBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private DynamicToolBeanGreenDaoImpl provideDynamicToolBeanGreenDaoImpl() {
    return new DynamicToolBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private FeedTypeGreenDaoImpl provideFeedTypeGreenDaoImpl() {
    return new FeedTypeGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private HotExcluedIdGreenDaoImpl provideHotExcluedIdGreenDaoImpl() {
    return new HotExcluedIdGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  /**
   * Fills the repository's fields one at a time. Every line calls a provider, so one
   * AuthRepository causes thirteen new DAO objects. Any field not set here stays unset on the
   * instance.
   */
  private AuthRepository injectAuthRepository(AuthRepository instance) {
    AuthRepository_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    AuthRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, provideUserInfoBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicDetailBeanGreenDao(instance, provideDynamicDetailBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectTopDynamicBeanGreenDao(instance, provideTopDynamicBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicToolBeanGreenDao(instance, provideDynamicToolBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectDynamicCommentBeanGreenDao(instance, provideDynamicCommentBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectHotExcluedIdGreenDao(instance, provideHotExcluedIdGreenDaoImpl());
    AuthRepository_MembersInjector.injectFeedTypeGreenDao(instance, provideFeedTypeGreenDaoImpl());
    AuthRepository_MembersInjector.injectDigedBeanGreenDao(instance, provideDigedBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectCommentedBeanGreenDao(instance, provideCommentedBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectSystemConversationBeanGreenDao(instance, provideSystemConversationBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectRechargeSuccessBeanGreenDao(instance, provideRechargeSuccessBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectCircleListBeanGreenDao(instance, provideCircleListBeanGreenDaoImpl());
    AuthRepository_MembersInjector.injectUserTagBeanGreenDao(instance, provideUserTagBeanGreenDaoImpl());
    return instance;
  }

  private UserInfoRepository injectUserInfoRepository(UserInfoRepository instance) {
    // Each UserInfoRepository gets its own AuthRepository, and with it its own full set of DAOs.
    UserInfoRepository_MembersInjector.injectAuthRepository(instance, provideAuthRepository());
    return instance;
  }

  private RechargeSuccessBeanGreenDaoImpl provideRechargeSuccessBeanGreenDaoImpl() {
    return new RechargeSuccessBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private SystemConversationBeanGreenDaoImpl provideSystemConversationBeanGreenDaoImpl() {
    return new SystemConversationBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private TopDynamicBeanGreenDaoImpl provideTopDynamicBeanGreenDaoImpl() {
    return new TopDynamicBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private UserInfoBeanGreenDaoImpl provideUserInfoBeanGreenDaoImpl() {
    return new UserInfoBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  private UserInfoRepository provideUserInfoRepository() {
    return injectUserInfoRepository(UserInfoRepository_Factory.newInstance(Preconditions.checkNotNullFromComponent(appComponent.serviceManager())));
  }

  private UserTagBeanGreenDaoImpl provideUserTagBeanGreenDaoImpl() {
    return new UserTagBeanGreenDaoImpl(Preconditions.checkNotNullFromComponent(appComponent.Application()));
  }

  @Override
  public void inject(SearchSomeOneActivity activity) {
    injectActivity(activity);
  }

  /**
   * Returns the same activity it was given, after setting its presenter to a newly built one.
   */
  public final SearchSomeOneActivity injectActivity(SearchSomeOneActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, providePresenter());
    return instance;
  }

  public final SearchSomeOnePresenter injectPresenter(SearchSomeOnePresenter instance) {
    // The BasePresenter members are set first, so injectSetup runs after the application is
    // assigned; the AppBasePresenter repository is set last.
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, provideBaseDynamicRepository());
    return instance;
  }

  @Override
  public void inject(SearchUserListFragment fragment) {
    injectFragment(fragment);
  }

  public final SearchUserListFragment injectFragment(SearchUserListFragment instance) {
    // Calls providePresenter again, so the fragment's presenter is a different object from the
    // activity's. Both presenters still hold the view from the same module.
    SearchUserListFragment_MembersInjector.injectPresenter(instance, providePresenter());
    return instance;
  }

  public final SearchSomeOnePresenter providePresenter() {
    // Builds the presenter from the module's view and a fresh UserInfoRepository, then completes
    // it with injectPresenter. Calling this twice gives two unrelated presenter graphs.
    return injectPresenter(SearchSomeOnePresenter_Factory.newInstance(SearchSomeOnePresenterModule_ProvidesViewFactory.providesView(searchSomeOnePresenterModule), provideUserInfoRepository()));
  }

  /**
   * Collects the two required inputs. The setters can be called in either order and return the
   * builder, so calls can be chained.
   */
  public static final class Builder {
    public SearchSomeOnePresenterModule searchSomeOnePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(SearchSomeOnePresenterModule presenterModule) {
      this.searchSomeOnePresenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public SearchSomeOneComponent build() {
      // If either setter was never called, this throws an IllegalStateException naming the missing
      // type before any object is created.
      Preconditions.checkBuilderRequirement(searchSomeOnePresenterModule, SearchSomeOnePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerSearchSomeOneComponent(searchSomeOnePresenterModule, appComponent);
    }
  }
}
