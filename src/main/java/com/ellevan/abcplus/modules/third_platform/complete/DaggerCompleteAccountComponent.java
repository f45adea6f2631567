/*
 * Wires the dependencies that give CompleteAccountActivity its presenter. The Builder collects a
 * CompleteAccountPresenterModule and an AppComponent. The constructor passes them to initialize,
 * which builds a chain of providers in dependency order: the contract view comes from the module,
 * Application and ServiceManager come from AppComponent, the repositories and the GreenDao DAO
 * implementations are built on those, and the presenter provider comes last. initialize only links
 * providers together. The presenter is first requested when inject reaches injectActivity and
 * calls presenterProvider.get(), which pulls in everything it depends on.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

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
public final class DaggerCompleteAccountComponent implements CompleteAccountComponent {

    /**
     * The only provider read outside initialize. It is assigned last because its factory takes the
     * view, the Application, three repositories and the user-info DAO.
     */
    public Provider<CompleteAccountPresenter> presenterProvider;
    public Provider<CompleteAccountContract.View> contractViewProvider;
    /**
     * These two adapters, defined below, ask AppComponent again on every get(). Every other
     * provider in this class is built from them.
     */
    public Provider<Application> applicationProvider;
    public Provider<ServiceManager> serviceManagerProvider;
    public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
    /**
     * The thirteen DAO providers from here down to userTagBeanDaoProvider each depend only on
     * applicationProvider.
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
    /**
     * AuthRepository depends on the ServiceManager, the Application and all thirteen DAO
     * providers. UserInfoRepository in turn depends on AuthRepository.
     */
    public Provider<AuthRepository> authRepositoryProvider;
    public Provider<UserInfoRepository> userInfoRepositoryProvider;

    /**
     * Private, so it is reached only through Builder.build, which has already checked that both
     * arguments were set.
     */
    private DaggerCompleteAccountComponent(CompleteAccountPresenterModule presenterModule, AppComponent appComponent) {
        initialize(presenterModule, appComponent);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each create call reads the current field values, so a provider must be assigned before any
     * line that passes it on. For example, if the UserInfoRepository line ran before the
     * AuthRepository line, UserInfoRepository_Factory would receive a null authRepositoryProvider.
     */
    public final void initialize(CompleteAccountPresenterModule presenterModule, AppComponent appComponent) {

        // The contract view is the one input taken from the presenter module rather than from
        // AppComponent.
        this.contractViewProvider = CompleteAccountPresenterModule_ProvideCompleteAccountContractViewFactory.create(presenterModule);
        this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponent);
        this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponent);
        // BaseDynamicRepository needs only the ServiceManager, unlike AuthRepository below.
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
        // The arguments are positional: ServiceManager, Application, then the thirteen DAO
        // providers in the order AuthRepository_Factory.create declares them.
        this.authRepositoryProvider = AuthRepository_Factory.create(serviceManagerProvider, applicationProvider, userInfoBeanDaoProvider, dynamicDetailBeanDaoProvider, topDynamicBeanDaoProvider, dynamicToolBeanDaoProvider, dynamicCommentBeanDaoProvider, hotExcludedIdDaoProvider, feedTypeDaoProvider, digedBeanDaoProvider, commentedBeanDaoProvider, systemConversationBeanDaoProvider, rechargeSuccessBeanDaoProvider, circleListBeanDaoProvider, userTagBeanDaoProvider);
        this.userInfoRepositoryProvider = UserInfoRepository_Factory.create(serviceManagerProvider, authRepositoryProvider);
        // The presenter factory's result is passed through DoubleCheck.provider before it is stored.
        this.presenterProvider = DoubleCheck.provider(CompleteAccountPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, userInfoRepositoryProvider, authRepositoryProvider, userInfoBeanDaoProvider));
    }

    @Override
    public void inject(CompleteAccountActivity activity) {
        // Delegates to injectActivity and discards the returned activity.
        injectActivity(activity);
    }

    /**
     * Sets the activity's presenter through BaseActivity_MembersInjector. It returns the same
     * instance it was given.
     */
    public final CompleteAccountActivity injectActivity(CompleteAccountActivity instance) {
        BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
        return instance;
    }

    /**
     * Adapts AppComponent.serviceManager() to a Provider so the factories can accept it. Each
     * get() calls AppComponent again and passes the result through Preconditions.checkNotNullFromComponent.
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

    /**
     * Same adapter pattern as the ServiceManager one, but for AppComponent.Application().
     */
    public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Application get() {
            return Preconditions.checkNotNullFromComponent(appComponent.Application());
        }
    }

    /**
     * Both setters must be called before build. A setter called twice keeps its last value.
     */
    public static final class Builder {
        public CompleteAccountPresenterModule presenterModule;
        public AppComponent appComponent;

        private Builder() {
        }

        public Builder presenterModule(CompleteAccountPresenterModule presenterModule) {
            this.presenterModule = Preconditions.checkNotNull(presenterModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * checkBuilderRequirement throws an IllegalStateException naming the missing class if
         * either setter was never called.
         */
        public CompleteAccountComponent build() {
            Preconditions.checkBuilderRequirement(presenterModule, CompleteAccountPresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerCompleteAccountComponent(presenterModule, appComponent);
        }
    }
}
