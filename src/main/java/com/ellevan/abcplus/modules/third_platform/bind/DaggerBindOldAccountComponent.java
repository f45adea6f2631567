/*
 * Wires up the bind-old-account screen. A builder takes the presenter module and the app-wide
 * AppComponent, initialize turns them into a chain of providers, and inject hands the resulting
 * presenter to the activity. The application and ServiceManager come from AppComponent through two
 * small adapter classes. Every local DAO is built from the application, and the repositories are
 * built from ServiceManager and, in part, from those DAOs. The presenter takes the view, the
 * application, three repositories and two DAOs. Only the presenter provider keeps its instance, so
 * a component serves a single presenter.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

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
import com.ellevan.abcplus.data.source.local.WalletBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.WalletBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.AuthRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerBindOldAccountComponent implements BindOldAccountComponent {
    /**
     * Wrapped in DoubleCheck by initialize: the first get() builds the presenter, and every later
     * get() on this component returns that same object.
     */
    public Provider<BindOldAccountPresenter> presenterProvider;
    public Provider<BindOldAccountContract.View> contractViewProvider;
    /**
     * Adapters over AppComponent. They store no value and ask AppComponent again on every get().
     */
    public Provider<Application> applicationProvider;
    public Provider<ServiceManager> serviceManagerProvider;
    public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
    /**
     * DAO providers, all built from applicationProvider. None is wrapped in DoubleCheck, so each
     * get() on them goes back to its factory.
     */
    public Provider<UserInfoBeanGreenDaoImpl> userInfoBeanDaoProvider;
    public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanDaoProvider;
    public Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanDaoProvider;
    public Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanDaoProvider;
    public Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanDaoProvider;
    public Provider<HotExcluedIdGreenDaoImpl> hotExcludedIdDaoProvider;
    public Provider<FeedTypeGreenDaoImpl> feedTypeDaoProvider;
    public Provider<DigedBeanGreenDaoImpl> digedBeanDaoProvider;
    public Provider<CommentedBeanGreenDaoImpl> commentedBeanDaoProvider;
    public Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanDaoProvider;
    public Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanDaoProvider;
    public Provider<CircleListBeanGreenDaoImpl> circleListBeanDaoProvider;
    public Provider<UserTagBeanGreenDaoImpl> userTagBeanDaoProvider;
    public Provider<AuthRepository> authRepositoryProvider;
    public Provider<UserInfoRepository> userInfoRepositoryProvider;
    public Provider<WalletBeanGreenDaoImpl> walletBeanDaoProvider;
    /**
     * Private, so a component can only come from Builder.build, which has already checked that
     * both arguments are set.
     */
    private DaggerBindOldAccountComponent(BindOldAccountPresenterModule presenterModule, AppComponent appComponent) {
        initialize(presenterModule, appComponent);
    }

    public static Builder builder() {
        return new Builder();
    }
    /**
     * Order matters here. Each create call receives the current value of the provider fields it is
     * given, so reading a field before it is assigned would hand that factory null. For that
     * reason the application and ServiceManager adapters come first, AuthRepository follows every
     * DAO it takes, UserInfoRepository follows AuthRepository, and the presenter comes last.
     */
    public final void initialize(BindOldAccountPresenterModule presenterModule, AppComponent appComponent) {
        // The view that the presenter receives comes from the module passed to the builder.
        this.contractViewProvider = BindOldAccountPresenterModule_ProvideBindOldAccountContractViewFactory.create(presenterModule);
        this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponent);
        this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponent);
        this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
        this.userInfoBeanDaoProvider = UserInfoBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.dynamicDetailBeanDaoProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.topDynamicBeanDaoProvider = TopDynamicBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.dynamicToolBeanDaoProvider = DynamicToolBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.dynamicCommentBeanDaoProvider = DynamicCommentBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.hotExcludedIdDaoProvider = HotExcluedIdGreenDaoImpl_Factory.create(applicationProvider);
        this.feedTypeDaoProvider = FeedTypeGreenDaoImpl_Factory.create(applicationProvider);
        this.digedBeanDaoProvider = DigedBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.commentedBeanDaoProvider = CommentedBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.systemConversationBeanDaoProvider = SystemConversationBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.rechargeSuccessBeanDaoProvider = RechargeSuccessBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.circleListBeanDaoProvider = CircleListBeanGreenDaoImpl_Factory.create(applicationProvider);
        this.userTagBeanDaoProvider = UserTagBeanGreenDaoImpl_Factory.create(applicationProvider);
        // Takes ServiceManager, the application and thirteen DAO providers, in the order of its
        // factory's parameters.
        this.authRepositoryProvider = AuthRepository_Factory.create(serviceManagerProvider, applicationProvider, userInfoBeanDaoProvider, dynamicDetailBeanDaoProvider, topDynamicBeanDaoProvider, dynamicToolBeanDaoProvider, dynamicCommentBeanDaoProvider, hotExcludedIdDaoProvider, feedTypeDaoProvider, digedBeanDaoProvider, commentedBeanDaoProvider, systemConversationBeanDaoProvider, rechargeSuccessBeanDaoProvider, circleListBeanDaoProvider, userTagBeanDaoProvider);
        // Needs authRepositoryProvider, which is why it comes after the line above.
        this.userInfoRepositoryProvider = UserInfoRepository_Factory.create(serviceManagerProvider, authRepositoryProvider);
        // AuthRepository does not use this DAO; only the presenter below does.
        this.walletBeanDaoProvider = WalletBeanGreenDaoImpl_Factory.create(applicationProvider);
        // Comes last because it takes seven providers assigned above. DoubleCheck makes the
        // presenter lazy: it is built on the first get() and then reused.
        this.presenterProvider = DoubleCheck.provider(BindOldAccountPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, userInfoRepositoryProvider, authRepositoryProvider, userInfoBeanDaoProvider, walletBeanDaoProvider));
    }

    @Override
    public void inject(BindOldAccountActivity activity) {
        injectActivity(activity);
    }
    public final BindOldAccountActivity injectActivity(BindOldAccountActivity instance) {
        // Calls presenterProvider.get(), so the first injection builds the presenter and any later
        // injection through this component passes the same one.
        BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
        return instance;
    }
    /**
     * Reads serviceManager() from AppComponent on each get(). A null result throws
     * NullPointerException here instead of reaching a repository.
     */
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
    public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Application get() {
            // Applies the same null check to the application that AppComponent returns.
            return Preconditions.checkNotNullFromComponent(appComponent.Application());
        }
    }
    /**
     * Both setters reject null at once with NullPointerException, and build rejects a setter that
     * was never called with IllegalStateException.
     */
    public static final class Builder {
        public BindOldAccountPresenterModule presenterModule;
        public AppComponent appComponent;

        private Builder() {
        }

        public Builder bindOldAccountPresenterModule(BindOldAccountPresenterModule presenterModule) {
            this.presenterModule = Preconditions.checkNotNull(presenterModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
        /**
         * For example, calling appComponent(...) but never bindOldAccountPresenterModule(...)
         * fails on the first check, which names BindOldAccountPresenterModule.
         */
        public BindOldAccountComponent build() {
            Preconditions.checkBuilderRequirement(presenterModule, BindOldAccountPresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerBindOldAccountComponent(presenterModule, appComponent);
        }
    }
}
