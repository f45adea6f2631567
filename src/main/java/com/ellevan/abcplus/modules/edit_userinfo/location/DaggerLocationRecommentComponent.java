/*
 * Wires the location screen's presenter and injects it into LocationRecommentActivity. The Builder
 * collects a LocationRecommentPresenterModule and an AppComponent, and the constructor runs
 * initialize to chain providers from those two sources. inject then asks the presenter provider
 * for an instance and hands it to the activity through BaseActivity_MembersInjector. The
 * Application and ServiceManager come from the AppComponent through two small adapter providers,
 * while the view comes from the module.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerLocationRecommentComponent implements LocationRecommentComponent {
    public Provider<LocationRecommentContract.View> provideViewProvider;
    public Provider<Application> applicationProvider;
    public Provider<ServiceManager> serviceManagerProvider;
    public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
    public Provider<LocationRecommentPresenter> locationRecommentPresenterProvider;

    private DaggerLocationRecommentComponent(LocationRecommentPresenterModule builderParam, AppComponent appComponentParam) {
        this.initialize(builderParam, appComponentParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Assignment order matters here: each factory captures the provider objects passed to it. So
     * serviceManagerProvider must be set before the repository factory, and the first three
     * providers before the presenter factory, or a null provider would be captured.
     */
    public final void initialize(LocationRecommentPresenterModule builderParam, AppComponent appComponentParam) {
        this.provideViewProvider = LocationRecommentPresenterModule_ProvideViewFactory.create(builderParam);
        this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
        this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
        this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
        // DoubleCheck keeps the first presenter built, so every injection through this component
        // instance receives that same presenter and the single repository it was built with.
        this.locationRecommentPresenterProvider = DoubleCheck.provider(LocationRecommentPresenter_Factory.create(provideViewProvider, applicationProvider, baseDynamicRepositoryProvider));
    }

    @Override
    public void inject(LocationRecommentActivity locationRecommentActivityParam) {
        this.injectLocationRecommentActivity(locationRecommentActivityParam);
    }

    /**
     * Calls get on the cached presenter provider, so the first inject builds the presenter from
     * the module's view, the Application and a new repository.
     */
    public final LocationRecommentActivity injectLocationRecommentActivity(LocationRecommentActivity instance) {
        BaseActivity_MembersInjector.injectPresenter(instance, locationRecommentPresenterProvider.get());
        return instance;
    }

    public static final class Builder {
        public LocationRecommentPresenterModule locationRecommentPresenterModule;
        public AppComponent appComponent;

        private Builder() {
        }

        public Builder locationRecommentPresenterModule(LocationRecommentPresenterModule locationRecommentPresenterModule) {
            // Null is rejected here at once rather than later at build time.
            this.locationRecommentPresenterModule = Preconditions.checkNotNull(locationRecommentPresenterModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public LocationRecommentComponent build() {
            // Both values are required; build throws if either setter was never called.
            Preconditions.checkBuilderRequirement(locationRecommentPresenterModule, LocationRecommentPresenterModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerLocationRecommentComponent(locationRecommentPresenterModule, appComponent);
        }
    }

    public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Application get() {
            // Delegates to the AppComponent's Application accessor and throws if it returns null,
            // instead of passing null on to the presenter.
            return Preconditions.checkNotNullFromComponent(this.appComponent.Application());
        }
    }

    public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
        public final AppComponent appComponent;

        public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ServiceManager get() {
            // Same pattern for ServiceManager, which feeds the repository factory.
            return Preconditions.checkNotNullFromComponent(this.appComponent.serviceManager());
        }
    }
}
