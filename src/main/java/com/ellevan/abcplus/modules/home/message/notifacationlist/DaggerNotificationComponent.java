/*
 * Wires the notification list screen: the builder collects the presenter module and the app-wide
 * AppComponent, the constructor builds a provider graph once, and inject hands a
 * NotificationActivity its presenter. The three repositories are built from the ServiceManager
 * taken from AppComponent, and the presenter provider is wrapped in DoubleCheck, so one component
 * yields the same presenter on every get. Application and ServiceManager come through two small
 * adapter providers that ask AppComponent on each get and throw if it returns null.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository_Factory;
import com.ellevan.abcplus.data.source.repository.NotificationRepository;
import com.ellevan.abcplus.data.source.repository.NotificationRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerNotificationComponent implements NotificationComponent {
    public Provider<NotificationContract.View> viewProvider;

    public Provider<Application> applicationProvider;

    public Provider<ServiceManager> serviceManagerProvider;

    public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

    public Provider<NotificationRepository> notificationRepositoryProvider;

    public Provider<BillRepository> billRepositoryProvider;

    public Provider<NotificationPresenter> notificationPresenterProvider;

    /**
     * Private, so instances come only from Builder.build, which has already checked both
     * arguments.
     */
    private DaggerNotificationComponent(NotificationPresenterModule notificationPresenterModuleParam,
            AppComponent appComponentParam) {
        initialize(notificationPresenterModuleParam, appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: each factory captures the provider fields as they are at that moment, so
     * moving a line above the providers it reads would hand it a null provider, for example
     * creating baseDynamicRepositoryProvider before serviceManagerProvider.
     */
    public final void initialize(final NotificationPresenterModule notificationPresenterModuleParam,
            final AppComponent appComponentParam) {
        this.viewProvider = NotificationPresenterModule_ProvideNotificationContractViewFactory.create(notificationPresenterModuleParam);
        this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
        this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
        // The three repository providers share one ServiceManager provider and are not wrapped in
        // DoubleCheck here.
        this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
        this.notificationRepositoryProvider = NotificationRepository_Factory.create(serviceManagerProvider);
        this.billRepositoryProvider = BillRepository_Factory.create(serviceManagerProvider);
        // DoubleCheck keeps the first presenter built, so the presenter and the repositories it
        // received are created once per component; injecting a second activity with the same
        // component reuses that presenter.
        this.notificationPresenterProvider = DoubleCheck.provider(NotificationPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, notificationRepositoryProvider, billRepositoryProvider));
    }

    @Override
    public void inject(NotificationActivity NotificationActivity) {
        injectNotificationActivity(NotificationActivity);
    }

    public final NotificationActivity injectNotificationActivity(
            NotificationActivity instance) {
        // The first get here is what actually builds the presenter and its repositories.
        BaseActivity_MembersInjector.injectPresenter(instance, notificationPresenterProvider.get());
        return instance;
    }

    public static final class Builder {
        public NotificationPresenterModule notificationPresenterModule;

        public AppComponent appComponent;

        private Builder() {
        }

        public Builder notificationPresenterModule(
                NotificationPresenterModule notificationPresenterModule) {
            // Throws NullPointerException at once on a null module, rather than later in build.
            this.notificationPresenterModule = Preconditions.checkNotNull(notificationPresenterModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Throws IllegalStateException naming the missing class if either setter was never called.
         */
        public NotificationComponent build() {
            Preconditions.checkBuilderRequirement(notificationPresenterModule, NotificationPresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerNotificationComponent(notificationPresenterModule, appComponent);
        }
    }

    public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Application get() {
            // Calls AppComponent on every get, with no caching, and throws NullPointerException if
            // it returns null.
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
            // Same pattern as the Application adapter: fetched per get and null is rejected.
            return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
        }
    }
}
